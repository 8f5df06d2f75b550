/*
 * Holds gift record fields, each nullable with a zero or null default, except selected.
 */
package com.galridor.module_base.bean

data class Gift(
    var avatarUrl:String? = null,
    var gmtDate: Long? = 0,
    var name:String? = null,
    var nickname:String? = null,
    var num:Int? = 0,
    var photo:String? = null,
    var userId:String? = null,
    var toUserId:String? = null,
    var goldCoin:Int? = 0,
    var selected:Boolean = false,
    var giftId:String? = null,
)
