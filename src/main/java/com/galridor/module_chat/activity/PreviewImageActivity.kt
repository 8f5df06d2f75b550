/*
 * Shows one image from a URL full-screen. ARouter injection fills imageUrl from the launch Intent,
 * Glide loads that URL into photoView, and a PhotoViewAttacher then adds pinch-zoom and pan
 * gestures to the same view.
 */
package com.galridor.module_chat.activity

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.github.chrisbanes.photoview.PhotoViewAttacher
import com.hzy.selector.util.GlideUtil
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_chat.R
import kotlinx.android.synthetic.main.activity_preview_image.*

class PreviewImageActivity : BaseActivity() {

    @JvmField
    var imageUrl : String? = null


    override fun initLayout(): Int {
        return R.layout.activity_preview_image

    }

    override fun initView(savedInstanceState: Bundle?) {
        // Injection has to run before imageUrl is read below; otherwise the field stays null and
        // no image is loaded.
        ARouter.getInstance().inject(this)
        titleView.rightText.visibility = View.GONE
        if (imageUrl != null){
            if (photoView != null) {
                GlideUtil.loadImage(applicationContext, imageUrl!!, photoView, false)
            }
        }

        if (photoView != null) {
            // The attacher is added whether or not a URL was given, so an empty photoView can
            // still receive gestures.
            val photoViewAttacher = PhotoViewAttacher(photoView)
            photoViewAttacher.update()
        }
    }

}
