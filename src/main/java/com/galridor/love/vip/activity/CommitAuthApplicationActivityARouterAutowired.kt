/*
 * Fills CommitAuthApplicationActivity.flag from the intent's "flag" extra when ARouter injects the
 * target.
 */
package com.galridor.love.vip.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter looks this class up by name to inject the "flag" extra
class `CommitAuthApplicationActivity$$ARouter$$Autowired`:ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        // Fetched on every inject, though the int extra below never uses it.
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as CommitAuthApplicationActivity
        // If the extra is missing, flag keeps its current value.
        substitute.flag = substitute.intent.getIntExtra("flag", substitute.flag)
    }
}
