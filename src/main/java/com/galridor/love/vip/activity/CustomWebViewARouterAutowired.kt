/*
 * Copies the launch intent's "url" and "title" string extras into a CustomWebView when
 * ARouter.inject is called on it; CustomWebView.initView does this before reading either field.
 */
package com.galridor.love.vip.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the name "<target class>$$ARouter$$Autowired"
open class `CustomWebView$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any object other than a CustomWebView makes this cast throw.
        val substitute = `object` as CustomWebView
        // getStringExtra returns null for a missing extra, which leaves the field null.
        substitute.url = substitute.intent.getStringExtra("url")
        substitute.title = substitute.intent.getStringExtra("title")
    }
}
