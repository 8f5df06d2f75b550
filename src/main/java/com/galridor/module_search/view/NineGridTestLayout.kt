/*
 * Extends the nine-grid image layout. A single image is sized from its bitmap's shape once Glide
 * has decoded it. Other images go through GlideUtil. A tap opens a preview route through ARouter,
 * passing the list, the tapped index and the tapped cell's screen position and size, but only for
 * users whose audit succeeded.
 */
package com.galridor.module_search.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.hzy.selector.util.GlideUtil
import com.galridor.module_base.util.UserUtil

open class NineGridTestLayout : NineGridLayout {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    // 显示单张图片，按图片宽高比设置尺寸
    override fun displayOneImage(imageView: RatioImageView, url: String?, parentWidth: Int): Boolean {

        // 这里使用的是Glide
        Glide.with(this)
                .asBitmap()// 强制Glide返回一个Bitmap对象
                .load(url)// 给定外链url
                .into(object : BitmapImageViewTarget(imageView) {// 需要显示到的ImageView
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    super.onResourceReady(resource, transition)
                    val width = resource.width
                    val height = resource.height
                    // 三种长度不同的图片
                    var newW = 0
                    var newH = 0

                    // 条图
                    if (height > width * 3) {
                        newW = parentWidth / 2
                        newH = newW * 5 / 3
                    } else if (height < width) {
                        newW = parentWidth * 2 / 3
                        newH = newW * 2 / 3
                    } else {
                        // 大多数图
                        newW = parentWidth / 2
                        // Square and portrait images keep their own ratio. Multiplying before
                        // dividing keeps integer math from cutting the ratio to zero: a 1000 x
                        // 1500 bitmap with parentWidth 900 gives 450 x 675.
                        newH = newW * height / width
                    }
                    // 利用glide加载图片后，我们得到了宽高信息，就可以设置一些属性值，例如view的宽高
                    setOneImageLayoutParams(imageView, newW, newH)
                }
                })
        // Returns before Glide reports the size, because the layout params are set later in the
        // resource-ready callback.
        return false
    }

    //图片点击事件
    override fun onClickImage(position: Int, url: String?, urlList: List<String>?) {
        // Users without a successful audit get no response to the tap.
        if (!UserUtil.isAuditSuccessUser(context)) {
            return
        }
        //加上动画
        val locations = IntArray(2)
        val curView: View = getChildAt(position)
        curView.getLocationOnScreen(locations)
        // LEFT and TOP carry the centre of the tapped cell in screen coordinates, so the preview
        // can animate from that point.
        ARouter.getInstance().build("/module_mine/previewImage")
            .withStringArrayList("imageList", urlList as ArrayList<String>?)
            .withInt("LEFT", locations[0] + curView.width / 2)
            .withInt("TOP", locations[1] + curView.height / 2)
            .withInt("WIDTH", curView.width)
            .withInt("HEIGHT", curView.height)
            .withInt("mCurrentIndex", position)
            .navigation()
    }

    //加载图片
    override fun displayImage(imageView: RatioImageView?, url: String?) {
        // A null url or view leaves the cell as it is.
        if (url != null && imageView != null) {
            GlideUtil.loadImage(context, url, imageView, true)
        }
    }
}
