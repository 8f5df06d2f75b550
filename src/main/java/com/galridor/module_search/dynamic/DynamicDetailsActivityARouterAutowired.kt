/*
 * Fills DynamicDetailsActivity's route fields from the Intent that started it. details is parsed
 * from the "details" string extra through ARouter's SerializationService; without that service it
 * stays unset and an error is logged. Each boolean flag is read with the field's current value as
 * its default, so a missing extra keeps the value declared in the activity.
 */
package com.galridor.module_search.dynamic

import android.util.Log
import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.galridor.module_search.bean.DynamicListBean

class `DynamicDetailsActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any?) {
        // Looked up again on every inject rather than cached between calls.
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as DynamicDetailsActivity
        val substitute = target.intent
        if (null != serializationService) {
            // The TypeWrapper subclass keeps the generic type, so parseObject can rebuild a
            // DynamicListBean.ListBean.
            target.details = serializationService!!.parseObject(substitute.getStringExtra("details"), object : TypeWrapper<DynamicListBean.ListBean?>() {

            }.type)
        } else {
            Log.e("ARouter::", "You want automatic inject the field 'details' in class 'DynamicDetailsActivity' , then you should implement 'SerializationService' to support object auto inject!")
        }
        target.isAutoRefresh = substitute.getBooleanExtra("isAutoRefresh", target.isAutoRefresh)
        target.isNeedUpdate = substitute.getBooleanExtra("isNeedUpdate", target.isNeedUpdate)
        target.isNeedMore = substitute.getBooleanExtra("isNeedMore", target.isNeedMore)
    }

}
