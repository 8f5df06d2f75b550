package com.galridor.module_base.bean

/**
 * 押金
 */
data class Deposit(
    var productDesc: String? = null,//押金信息
    var price: String? = null,//价格
    var promotionPrice: String? = null,//推广价格
    var productSn: String? = null,//押金id
    var desc: String? = null,//描述
    var memberCertNum: Int? = 0,//会员证书数求
    var saleFlag: Boolean? = true,//会员是否可以在购买
    var albumPic: String? = null,
)
