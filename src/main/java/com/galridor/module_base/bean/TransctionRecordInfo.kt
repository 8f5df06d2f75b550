package com.galridor.module_base.bean

/**
 * One recharge or coin record: what it was, the amount and when it was paid (epoch milliseconds).
 */
class TransctionRecordInfo(
    var type: String? = null,
    var payAmount: String? = null,
    var gmtPay: Long? = null
)
