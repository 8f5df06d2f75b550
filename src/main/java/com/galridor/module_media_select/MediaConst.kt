/*
 * Groups compile-time string keys, a maximum video length value and two distinct result codes in a
 * companion object.
 */
package com.galridor.module_media_select

class MediaConst {
    companion object {
        const val VIDEO_EXTRA_NAME = "video_extra_name"
        const val MAX_VIDEO_LENGTH = 16000

        const val CAMERA_IMAGE_RESULT = 0x65
        const val CAMERA_VIDEO_RESULT = 0x64

        //回调视频地址
        const val CAMERA_VIDEO_RESULT_PATH = "camera_video_result_path"

        //回调图片地址
        const val CAMERA_IMAGE_RESULT_PATH = "camera_image_result_path"
    }
}
