/*
 * Fills VideoPreviewActivity.videoPath from the intent's "videoPath" extra, the key that launch
 * sets, when ARouter injects into that activity. inject looks up a SerializationService and then
 * casts target, so any other type throws.
 */
package com.galridor.module_media_select

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `VideoPreviewActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute: VideoPreviewActivity = target as VideoPreviewActivity
    substitute.videoPath = substitute.intent.getStringExtra("videoPath")
  }
}
