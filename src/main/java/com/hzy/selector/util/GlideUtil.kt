/*
 * Loads a path or URL into an ImageView through Glide, cropping to fill by default.
 */
package com.hzy.selector.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object GlideUtil {

    /**
     * 加载网络或本地图片；[centerCrop] 为 false 时按原比例完整显示
     */
    fun loadImage(context: Context, path: String?, imageView: ImageView, centerCrop: Boolean = true) {
        // fitCenter shows the whole image inside the view, keeping its ratio.
        val options = if (centerCrop) RequestOptions.centerCropTransform() else RequestOptions.fitCenterTransform()
        Glide.with(context).load(path).apply(options).into(imageView)
    }
}
