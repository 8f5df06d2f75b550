/*
 * Copies the "userId" string extra from a NewUserDetailActivity's launch intent into its userId
 * field whenever ARouter inject runs on it; any other object passed in fails the cast.
 */
package com.galridor.module_home.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `NewUserDetailActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(obj: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: NewUserDetailActivity = obj as NewUserDetailActivity
        substitute.userId = substitute.intent.getStringExtra("userId")
    }

}
