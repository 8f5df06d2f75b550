/*
 * Copies the "imageUrl" string extra from the launching Intent into PreviewImageActivity.imageUrl
 * when ARouter injection runs for that activity.
 */
package com.galridor.module_chat.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * ARouterAutowired for [PreviewImageActivity]
 */
class `PreviewImageActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException if any other object is passed in.
        val substitute =
            target as PreviewImageActivity

        // getStringExtra returns null when the extra is absent, which leaves imageUrl null.
        substitute.imageUrl =
            substitute.intent.getStringExtra("imageUrl")
    }
}
