/*
 * Pairs an optional Deposit with an optional Vip, both null by default.
 */
package com.galridor.module_base.bean

data class MemberRecharge(
    var deposit: Deposit? = null,
    var vip: Vip? = null
)
