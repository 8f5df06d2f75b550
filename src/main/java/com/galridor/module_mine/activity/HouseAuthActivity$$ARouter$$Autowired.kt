/*
 * Fills HouseAuthActivity's user field when ARouter injects the activity. It fetches a
 * SerializationService from ARouter and uses it to parse the intent's "user" string extra into a
 * User. If no such service exists, the field is left untouched and an error is logged.
 */
package com.galridor.module_mine.activity

import android.util.Log

import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.galridor.module_base.bean.User

class `HouseAuthActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
        override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as HouseAuthActivity
        val service = serializationService
            if (null != service) {
            // The anonymous TypeWrapper subclass keeps the full User type, so the service knows
            // what type to build from the string.
            substitute.user = service.parseObject(substitute.intent.getStringExtra("user"), object : TypeWrapper<User>() {}.type)
        } else {
            Log.e("ARouter::", "You want automatic inject the field 'user' in class 'HouseAuthActivity' , then you should implement 'SerializationService' to support object auto inject!")
        }
    }
}
