/*
 * Holds five nullable text product fields, each defaulting to null.
 */
package com.galridor.module_base.bean

data class GoldCoin(
    var price: String? = null,
    var productName: String? = null,
    var productSn: String? = null,
    var promotionPrice: String? = null,
    var savePrice: String? = null,
)
