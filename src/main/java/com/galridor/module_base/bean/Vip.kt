/*
 * Describes one purchasable product: its name, product serial, and prices kept as strings.
 */
package com.galridor.module_base.bean

data class Vip(
        var price: String? = null,
        var productName: String? = null,
        var productSn: String? = null,
        var promotionPrice: String? = null,
        var savePrice: String? = null)
