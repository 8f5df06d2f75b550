package com.galridor.module_base.consts

/**
 * 渠道配置
 */
object ChannelNameConst {

    /**
     * 无须充值的渠道名列表
     */
    val NO_DEPOSIT_REQUIRED_CHANNEL_NAME: ArrayList<String> = arrayListOf("oppo","huawei","ffyyb")
}
