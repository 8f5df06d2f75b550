/*
 * Copies the "flag" and "newsNum" intent extras onto a LikeRecordActivity when ARouter's inject is
 * called on it.
 */
package com.galridor.module_chat.activity

import android.util.Log
import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.galridor.module_base.bean.UnReadNumBean

/**
 * Injects the route extras into [LikeRecordActivity]; ARouter finds this class by its name.
 */
class `LikeRecordActivity$$ARouter$$Autowired` : ISyringe {
    /**
     * Looked up again on every inject; it is null when no SerializationService is available.
     */
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as LikeRecordActivity
        substitute.run {
            // The current field value serves as the default, so a missing "flag" extra keeps 1.
            flag = intent.getIntExtra("flag", flag)
            serializationService?.run {
                // newsNum arrives as a string and is parsed into UnReadNumBean; the anonymous
                // TypeWrapper subclass carries the target type.
                newsNum = parseObject(intent.getStringExtra("newsNum"), object : TypeWrapper<UnReadNumBean>() {}.type)
            }?:let {
                Log.e("ARouter::", "You want automatic inject the field 'newsNum' in class 'LikeRecordActivity' , then you should implement 'SerializationService' to support object auto inject!")
            }
        }
    }

}
