/*
 * Copies the "userId" intent extra into MyDynamicActivity.userId, using an empty string when the
 * extra is absent, which initView then replaces with the logged-in user's id.
 */
package com.galridor.module_search.dynamic

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `MyDynamicActivity$$ARouter$$Autowired`: ISyringe {

    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: MyDynamicActivity = target as MyDynamicActivity
        substitute.userId = substitute.intent.getStringExtra("userId") ?: ""
    }
}
