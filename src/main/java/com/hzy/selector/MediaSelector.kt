/*
 * Collects picker options and launches MediaSelectorActivity for a result. with() wraps the
 * calling activity, and setMediaOptions replaces the whole options object.
 * openMediaSelectorActivity copies the max count and the video and camera flags into extras and
 * starts the activity under Const.CODE_REQUEST_MEDIA. The caller reads the picked files back from
 * the result Intent through obtainMediaFile.
 */
package com.hzy.selector

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.hzy.selector.bean.MediaSelectorFile
import com.hzy.selector.resolver.Const

/**
 * 媒体选择入口：with(activity).setMediaOptions(options).openMediaSelectorActivity()，
 * 在 onActivityResult 中用 [obtainMediaFile] 取回选中的文件
 */
class MediaSelector private constructor(private val activity: FragmentActivity) {

    private var options = MediaOptions()

    class MediaOptions {
        var isShowCamera = false
        var isCompress = false
        var isShowVideo = false
        var isCrop = false
        // The activity reads this through coerceAtLeast(1), so 0 or a negative count acts as 1.
        var maxChooseMedia = 1
    }

    fun setMediaOptions(options: MediaOptions): MediaSelector {
        this.options = options
        return this
    }

    fun openMediaSelectorActivity() {
        val intent = Intent(activity, MediaSelectorActivity::class.java)
            .putExtra(MediaSelectorActivity.EXTRA_MAX_CHOOSE, options.maxChooseMedia)
            .putExtra(MediaSelectorActivity.EXTRA_SHOW_VIDEO, options.isShowVideo)
            .putExtra(MediaSelectorActivity.EXTRA_SHOW_CAMERA, options.isShowCamera)
        activity.startActivityForResult(intent, Const.CODE_REQUEST_MEDIA)
    }

    companion object {
        fun with(activity: FragmentActivity): MediaSelector = MediaSelector(activity)

        /**
         * 选择页返回的文件，没有时为 null
         */
        fun obtainMediaFile(data: Intent?): List<MediaSelectorFile>? {
            // Null when data is null or has no EXTRA_RESULT extra; otherwise it is the list the
            // picker stored on confirm or after a capture.
            @Suppress("DEPRECATION")
            return data?.getParcelableArrayListExtra(MediaSelectorActivity.EXTRA_RESULT)
        }
    }
}
