/*
 * Fills ReportActivity's routed fields for ARouter. inject casts the target to ReportActivity and
 * copies the intent's "userId" string extra into userId, leaving it null when that extra is
 * absent.
 */
package com.galridor.module_mine.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ReportActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: ReportActivity = target as ReportActivity
        substitute.userId = substitute.intent.getStringExtra("userId")
    }

}
