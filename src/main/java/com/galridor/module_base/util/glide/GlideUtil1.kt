/*
 * Loads network images, local and remote video frames, and rounded images into ImageViews through
 * Glide. Every helper uses the same background drawable as both placeholder and error image. The
 * video helpers decode a single still frame. The sized helper forces an explicit decode size, and
 * the rounded helper hands corner drawing to RoundTransform. With a null Context no request is
 * made, though the first three helpers still set the scale type.
 */
package com.galridor.module_base.util.glide

import android.content.Context
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galridor.module_base.R
import com.galridor.module_base.util.FileUtils

import java.io.File

object GlideUtil1 {

    //视频封面
    fun loadVideoCover(imageView: ImageView, url: String?, context: Context?) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // A null context skips the Glide request entirely, so the view keeps whatever it showed
        // before, now with CENTER_CROP.
        context?.let {
            // frame(10 * 100000) asks Glide's video decoder for the frame at 1,000,000
            // microseconds, one second into the video, rather than the first frame.
            Glide.with(it)
                .load(url)
                .apply(
                    RequestOptions()
                        .frame(10 * 100000.toLong())
                        .centerCrop()
                        .error(R.drawable.ic_image_background)
                        .placeholder(R.drawable.ic_image_background)
                )
                .into(imageView)
        }
    }

    //视频封面
    fun loadLocalVideoCover(imageView: ImageView, url: String?, context: Context?) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        context?.let {
            // The path is wrapped as a file Uri, so it must be a local filesystem path. A null url
            // stays a null model and Glide shows the error drawable.
            Glide.with(it)
                .load(url?.let { Uri.fromFile(File(it)) })
                .apply(
                    RequestOptions()
                        .frame(10 * 100000.toLong())
                        .centerCrop()
                        .error(R.drawable.ic_image_background)
                        .placeholder(R.drawable.ic_image_background)
                )
                .into(imageView)
        }
    }

    //单图(动态长宽得比例显示)
    fun loadCustomWidthImage(imageView: ImageView, url: String?, context: Context?) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        context?.let {
            // override forces the decode size to the width and height returned by
            // FileUtils.getWidthByUrl for this url, instead of the view's measured size. That
            // helper is called once per dimension.
            Glide.with(it)
                .load(url)
                .apply(
                    RequestOptions()
                        .centerCrop()
                        .error(R.drawable.ic_image_background)
                        .placeholder(R.drawable.ic_image_background)
                        .override(
                            FileUtils.getWidthByUrl(url, context).width,
                            FileUtils.getWidthByUrl(url, context).height
                        )
                )
                .into(imageView)
        }
    }

    fun loadCircleImage(context: Context?, url: String?, imageView: ImageView, radius: Int) {
        // RoundTransform center-crops by itself before rounding, so the crop still applies even
        // with the custom transform added.
        val options = RequestOptions.centerCropTransform()
            .transform(RoundTransform(context, radius))
            .placeholder(R.drawable.ic_image_background)
            .error(R.drawable.ic_image_background)
        context?.let {
            Glide.with(it)
                .load(url)
                .apply(options)
                .into(imageView)
        }
    }


}
