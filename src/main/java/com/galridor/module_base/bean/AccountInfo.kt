/*
 * Holds a user's account status fields; each is nullable and defaults to 0.
 */
package com.galridor.module_base.bean

data class AccountInfo(
        var addedStatus: Int? = 0, //是否被关注过
        var certStatus: Int? = 0,  //认证状态
        var goldCoin: Int? = 0,    //当前金币余额
        var vipStatus: Int? = 0,   //是否是VIP
        var gmtExpire: Long? = 0   //VIP过期时间
)
