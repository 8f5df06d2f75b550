/*
 * Carries the parameters of a WeChat Pay in-app payment request, each held as a nullable string.
 */
package com.galridor.module_base.bean

data class WechatPayInfo(
    var appid: String? = null,
    var extdata: String? = null,
    var noncestr: String? = null,
    var packageValue: String? = null,
    var partnerid: String? = null,
    var prepayid: String? = null,
    var sign: String? = null,
    var timestamp: String? = null
)
