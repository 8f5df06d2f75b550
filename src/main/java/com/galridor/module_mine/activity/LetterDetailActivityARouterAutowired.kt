/*
 * Copies the launching intent's extras into LetterDetailActivity's public fields when ARouter's
 * inject is called from initView. "type" keeps its current value when the extra is absent, and
 * "user" is decoded from a string extra through the registered SerializationService.
 */
package com.galridor.module_mine.activity

import android.util.Log
import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.galridor.module_base.bean.User

/** Injects the intent extras "type" and "user" into LetterDetailActivity; ARouter finds this class by name. */
class `LetterDetailActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        // Looked up on every inject; if it is absent, user is left unset and only an error is
        // logged.
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as LetterDetailActivity
        // The field's current value, 0 by default, is used when the extra is missing.
        target.type = target.getIntent().getIntExtra("type", target.type)
        if (null != serializationService) {
            target.user = serializationService!!.parseObject(target.getIntent().getStringExtra("user"), object : TypeWrapper<User>() {

            }.type)
        } else {
            Log.e("ARouter::", "You want automatic inject the field 'user' in class 'LetterDetailActivity' , then you should implement 'SerializationService' to support object auto inject!")
        }
    }
}
