package com.galridor.love.vip.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by its class name.
class `MainActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as MainActivity
        substitute.checkedMenuPosition =
            substitute.intent.getIntExtra("checkedMenuPosition", substitute.checkedMenuPosition)
        substitute.fromCommitAuthApplicationPage =
            substitute.intent.getStringExtra("/app/commitAuthApplication")
    }
}
