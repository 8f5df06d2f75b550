/*
 * When AlbumListActivity calls ARouter's inject, this injector replaces the activity's albumList
 * with the "imageList" intent extra, cast to a string list; the extra must be present for the cast
 * to succeed.
 */
package com.galridor.module_mine.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

open class `AlbumListActivity$$ARouter$$Autowired` : ISyringe  {
    //定义序列化操作的工具类
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService= ARouter.getInstance().navigation(SerializationService::class.java)
        val targetThis = target as AlbumListActivity
        targetThis.albumList=targetThis.intent.getSerializableExtra("imageList") as ArrayList<String>
    }
}
