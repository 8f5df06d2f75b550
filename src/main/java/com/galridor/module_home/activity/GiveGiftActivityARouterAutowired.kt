/*
 * Fills GiveGiftActivity.user from the intent's "user" string extra when ARouter injects the
 * activity. On each inject it looks up SerializationService through ARouter and uses it to parse
 * the extra into a User; without that service it only logs an error and leaves user unchanged.
 */
package com.galridor.module_home.activity

import android.util.Log
import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.galridor.module_base.bean.User

class `GiveGiftActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as GiveGiftActivity
        val service = serializationService
        if (service != null) {
            target.user = service.parseObject(target.intent.getStringExtra("user"), object : TypeWrapper<User>() {}.type) as User?
        } else {
            Log.e("ARouter::", "You want automatic inject the field 'user' in class 'GiveGiftActivity' , then you should implement 'SerializationService' to support object auto inject!")
        }
    }
}
