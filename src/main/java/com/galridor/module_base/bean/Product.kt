package com.galridor.module_base.bean

/**
 * @ClassName: Product
 * @Description: 检测充值商品
 */
data class Product(
    var andridPrice: String? = null,
    var desc: String? = null,
    var productDesc: String? = null,
    var productSn: String? = null,
    var memberBuyNum: Int = 0,
    var andridPromotionPrice: String? = null,
)
