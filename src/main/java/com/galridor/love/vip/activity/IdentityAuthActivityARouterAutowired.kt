/*
 * Injects ARouter route extras into an IdentityAuthActivity: inject casts the target and copies
 * the int extra "flag" into its flag field.
 */
package com.galridor.love.vip.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `IdentityAuthActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as IdentityAuthActivity
    // A missing extra keeps the field's current value, 1 by default.
    substitute.flag = substitute.intent.getIntExtra("flag", substitute.flag)
  }
}
