/*
 * Fills CameraActivity.captureMode from the launching intent's "CaptureMode" int extra, which
 * CameraActivity.launch sets as EXTRA_CAPTURE_MODE. If the extra is absent, the field keeps its
 * current value.
 */
package com.galridor.module_media_select.camera

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `CameraActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast is unconditional, so any target other than a CameraActivity throws
        // ClassCastException.
        val substitute = target as CameraActivity
        substitute.captureMode = substitute.intent.getIntExtra("CaptureMode", substitute.captureMode)
    }
}
