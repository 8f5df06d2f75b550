/*
 * Holds label and banner photo lists and an interval time, all nullable.
 */
package com.galridor.module_base.bean

data class BannerBean(
        var labelList: List<Photo>? = null,
        var bannerList: List<Photo>? = null,
        var intervalTime: Int? = 0
)
