package com.galridor.module_home.bean

/**
 * One media item shown for a user; isVideo tells whether picUrl points at a video rather than an
 * image.
 */
data class HomeUserPicInfo(
    var picUrl: String,
    var isVideo: Boolean
)
