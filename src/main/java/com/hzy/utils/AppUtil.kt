/*
 * Reads device and app facts: Android ID, version name, device model, OS release, screen width and
 * status bar height. It also starts the system installer for an APK file.
 */
package com.hzy.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File

object AppUtil {

    @SuppressLint("HardwareIds")
    fun getAndroidID(context: Context): String {
        // Empty string instead of null when the setting is missing.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    /**
     * 版本名，取不到时为 null
     */
    fun getAppVersion(context: Context): String? {
        return try {
            // A missing package or any other exception ends in null.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
    }

    fun getDeviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    fun getSystemVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getStatusBarHeight(activity: Activity): Int {
        // Looks up the platform dimen by name; the result is 0 when that resource id is not found.
        val resId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) activity.resources.getDimensionPixelSize(resId) else 0
    }

    /**
     * 调起系统安装器安装 apk，[authority] 为应用 FileProvider 的 authority
     */
    fun installApp(context: Context, file: File, authority: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        // From API 24 the APK is passed as a content Uri with read access granted; authority must
        // name a FileProvider that covers the file.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(context, authority, file)
        } else {
            android.net.Uri.fromFile(file)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // Needed because context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
