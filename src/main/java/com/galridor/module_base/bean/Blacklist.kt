/*
 * Holds one blacklist entry; text fields default to null, status fields to 0.
 */
package com.galridor.module_base.bean

data class Blacklist(
        var avatarUrl: String? = null,
        var gmtCreate: Long? = null,
        var nickname: String? = null,
        var identityStatus: Int? = 0,
        var vipStatus: Int? = 0,
        var userId: String? = null
)
