/*
 * Copies launch-intent extras into PreviewImageActivity's public fields when ARouter injects it.
 * Each int and boolean read falls back to the field's current value when its extra is absent.
 */
package com.galridor.module_mine.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `PreviewImageActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as PreviewImageActivity
        // No fallback here: the "imageList" extra is cast straight to ArrayList<String>.
        target.mImageList = target.intent.getSerializableExtra("imageList") as ArrayList<String>
        target.intentLeft = target.intent.getIntExtra("LEFT", target.intentLeft)
        target.intentTop = target.intent.getIntExtra("TOP", target.intentTop)
        target.intentWidth = target.intent.getIntExtra("WIDTH", target.intentWidth)
        target.intentHeight = target.intent.getIntExtra("HEIGHT", target.intentHeight)
        target.mCurrentIndex = target.intent.getIntExtra("mCurrentIndex", target.mCurrentIndex)
        target.showDelete = target.intent.getBooleanExtra("showDelete", target.showDelete)
    }
}
