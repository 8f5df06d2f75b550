/*
 * Fills the activity's user field from its launching intent. The string extra "user" is parsed
 * into a User by the SerializationService that ARouter finds. Without that service, the field is
 * left as it was and an error is logged.
 */
package com.galridor.module_mine.activity;

import android.util.Log;
import com.alibaba.android.arouter.facade.model.TypeWrapper;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CheckSpouseSelectionStandardActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast assumes the target is this activity; any other object throws ClassCastException.
    CheckSpouseSelectionStandardActivity substitute = (CheckSpouseSelectionStandardActivity)target;
    if (null != serializationService) {
      substitute.user = serializationService.parseObject(substitute.getIntent().getStringExtra("user"), new TypeWrapper<com.galridor.module_base.bean.User>(){}.getType());
    } else {
      Log.e("ARouter::", "You want automatic inject the field 'user' in class 'CheckSpouseSelectionStandardActivity' , then you should implement 'SerializationService' to support object auto inject!");
    }
  }
}
