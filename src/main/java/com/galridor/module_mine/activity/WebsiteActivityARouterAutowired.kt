/*
 * Injector that ARouter's inject runs for WebsiteActivity, copying the intent extras "title" and
 * "content" into its fields. ARouter finds it by the target class name plus the
 * "$$ARouter$$Autowired" suffix, so renaming either class breaks injection.
 */
package com.galridor.module_mine.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WebsiteActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any target other than a WebsiteActivity throws ClassCastException here.
        val `substitute` = target as WebsiteActivity
        // getStringExtra returns null when the extra is absent, so the field becomes null, not "".
        `substitute`.title = `substitute`.getIntent().getStringExtra("title")
        `substitute`.content = `substitute`.getIntent().getStringExtra("content")
    }
}
