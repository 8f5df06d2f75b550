/*
 * Keeps the Application passed in at startup so code without its own Context can reach one. It
 * also reads the "channel" value from the manifest meta-data and the package name.
 */
package com.galridor.module_base.util

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager

object AppsUtil {
    /**
     * Reading appContext before initApplication throws UninitializedPropertyAccessException.
     */
    private lateinit var application: Application


    @Synchronized
    fun initApplication(app: Application) {
        application = app
    }

    val appContext: Context
        /**
         * The JvmName gives Java callers appContext(), which keeps this getter from clashing with
         * getAppContext() below.
         */
        @JvmName("appContext") get() {
            return application
        }

    fun getAppContext(): Context = appContext


    fun getChannelName(context: Context): String? {
        val info = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
        // Returns null when the meta-data has no "channel" entry.
        return info.metaData.getString("channel")
    }


    fun getPackageName(context: Context): String? {
        var packageName: String? = null
        try {
            // If the lookup fails, the stack trace is printed and null is returned.
            packageName = context.packageManager.getPackageInfo(context.packageName, 0).packageName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return packageName
    }
}
