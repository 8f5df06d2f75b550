/*
 * Copies the "photos" and "videoPath" intent extras into SendDynamicActivity's @JvmField fields
 * when ARouter calls inject.
 */
package com.galridor.module_search.dynamic

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter looks this class up by name to inject the intent extras
class `SendDynamicActivity$$ARouter$$Autowired`:ISyringe  {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val targetContext = (target as SendDynamicActivity)
        // The fields have to be filled before initView runs, because initData reads them there.
        targetContext.photos=targetContext.intent.getSerializableExtra("photos") as ArrayList<String>
        targetContext.videoPath = targetContext.intent.getStringExtra("videoPath")
    }
}
