/*
 * Reads the serialized user extra from the target activity's intent and turns it back into a User
 * through ARouter's SerializationService, which is looked up again on every inject call.
 */
package com.galridor.module_chat.activity

import android.util.Log
import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.galridor.module_base.bean.User

/**
 * Injects the "user" route extra into [P2pSessionActivity]; ARouter finds this class by its name.
 */
class `P2pSessionActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        // Null when the app provides no SerializationService; the branch below then only logs.
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as P2pSessionActivity
        substitute.run {
            serializationService?.run {
                // The anonymous TypeWrapper subclass passes the full User type to parseObject.
                user = parseObject(intent.getStringExtra("user"), object : TypeWrapper<User>() {}.type)
            } ?: let {
                // Without the service, user keeps its previous value, and
                // P2pSessionActivity.initView then finishes the screen when no user id is present.
                Log.e("ARouter::", "You want automatic inject the field 'user' in class 'P2pSessionActivity' , then you should implement 'SerializationService' to support object auto inject!")
            }
        }
    }
}
