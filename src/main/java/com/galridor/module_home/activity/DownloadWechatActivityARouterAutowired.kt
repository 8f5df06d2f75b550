/*
 * Copies the three string extras from the launching intent into DownloadWechatActivity's matching
 * fields when ARouter injects that activity.
 */
package com.galridor.module_home.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * ARouter注入类，按类名查找，名称不可更改。
 */
class `DownloadWechatActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast needs inject to be given a DownloadWechatActivity, as its initView does.
        val substitute = `object` as DownloadWechatActivity

        substitute.userNickName = substitute.intent.getStringExtra("userNickName")
        substitute.wxCertPhotos = substitute.intent.getStringExtra("wxCertPhotos")
        substitute.userId = substitute.intent.getStringExtra("userId")
    }
}
