/*
 * Fills JobAuthActivity.user from the activity's "user" intent string extra. It looks up ARouter's
 * SerializationService and parses the JSON into a User using the type captured by TypeWrapper.
 * When no service is registered it only logs an error and leaves the field unchanged.
 */
package com.galridor.module_mine.activity

import android.util.Log

import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.galridor.module_base.bean.User

/**
 * Used through ARouter.inject, which JobAuthActivity calls in initView.
 */
public class `JobAuthActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as JobAuthActivity
    if(null != serializationService) {
      // The anonymous TypeWrapper subclass keeps the User type available to parseObject.
      substitute.user = (serializationService!!.parseObject(substitute.getIntent().getStringExtra("user"), object : TypeWrapper<User>() {
      }.getType())) as User?
    } else {
      Log.e("ARouter::", "You want automatic inject the field 'user' in class 'JobAuthActivity' , then you should implement 'SerializationService' to support object auto inject!")
    }
  }
}
