/*
 * Sets up the app's shared services once per process in onCreate: the base utilities, ARouter with
 * route tables registered by hand, the NetEase IM client, the WeChat API and one Qiniu uploader
 * kept in the companion for other screens to use.
 */
package com.galridor.love.vip

import android.app.Application
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.galridor.module_base.consts.Consts
import com.galridor.module_base.util.AppsUtil
import com.galridor.module_base.util.UserUtil
import com.netease.nimlib.sdk.NIMClient
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class MyApp : Application() {

    companion object {
        /**
         * The one Qiniu uploader for the whole process; null until onCreate has run.
         */
        var mUploadManager: UploadManager? = null

        // The route tables of every module, as ARouter's register plugin would list them at build time.
        private val ROUTE_TABLES = listOf(
            "Root\$\$arouterapi", "Providers\$\$arouterapi", "Root\$\$module_base", "Providers\$\$module_base",
            "Root\$\$app", "Root\$\$module_chat", "Root\$\$module_home", "Root\$\$module_media_select",
            "Root\$\$module_mine", "Root\$\$module_search"
        )
    }

    override fun onCreate() {
        super.onCreate()
        AppsUtil.initApplication(this)
        // LogisticsCenter.register is the entry the register plugin calls; there is no dex to scan here.
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        // Each short name gets the routes package prefix, so "Root$$app" becomes
        // "com.alibaba.android.arouter.routes.ARouter$$Root$$app"; all tables are registered
        // before ARouter.init runs.
        ROUTE_TABLES.forEach { register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$$it") }
        ARouter.init(this)
        NIMClient.init(this, UserUtil.getIMLoginInfo(this), null)
        WXAPIFactory.createWXAPI(this, Consts.APPID, true).registerApp(Consts.APPID)
        mUploadManager = UploadManager(Configuration.Builder().build(), 3)
    }
}
