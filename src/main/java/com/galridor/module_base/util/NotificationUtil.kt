/*
 * Uses NotificationManagerCompat for the check, and builds a PromptDialog whose two buttons either
 * store a flag or open the system settings page.
 */
package com.galridor.module_base.util

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.galridor.module_base.consts.Consts
import com.galridor.module_base.dialog.PromptDialog

/**
 * Whether the app may post notifications, and the dialog that offers the system setting for it.
 */
object NotificationUtil {

    fun isNotificationEnabled(activity: Activity): Boolean =
        NotificationManagerCompat.from(activity).areNotificationsEnabled()

    /**
     * "Not now" stores NOT_SHOW_NOTIFICATION_DIALOG so the dialog isn't offered again; "Open" goes
     * to the app's notification settings.
     */
    fun showSettingDialog(activity: Activity) {
        val dialog = PromptDialog()
        // The dialog cannot be cancelled, so it only closes through one of its two buttons.
        dialog.setCancelable(false)
        dialog.setMessage("打开消息通知，及时收到心动的人给你的消息。")
        dialog.setCancel("不再提醒")
        dialog.setConfirm("去开启")
        dialog.setCancelClickListener {
            CacheUtil.putBoolean(activity, Consts.NOT_SHOW_NOTIFICATION_DIALOG, true)
            dialog.dismiss()
        }
        dialog.setConfirmClickListener {
            // ACTION_APP_NOTIFICATION_SETTINGS together with EXTRA_APP_PACKAGE opens the settings
            // page for this package.
            activity.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName))
            dialog.dismiss()
        }
        // The cast requires an AppCompatActivity; any other activity throws ClassCastException
        // here.
        dialog.show((activity as AppCompatActivity).supportFragmentManager, "notificationSetting")
    }
}
