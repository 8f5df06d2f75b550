/*
 * Requires price and type; name, SN and promotion price are optional.
 */
package com.galridor.module_base.bean

data class PayInfo(
    var price: String,// 现价
    var productName: String? = null,//产品名称
    var productSn: String? = null,//产品SN
    var promotionPrice: String? = null,
    var type: Int
)
