/*
 * Stateless helpers about activities: one checks whether an intent resolves to any activity, the
 * other returns the class name of the top activity in the foremost running task.
 */
package com.hzy.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent

object ActivityUtil {
    fun existActivity(context: Context, intent: Intent): Boolean {
        return intent.resolveActivity(context.packageManager) != null
    }

    fun getCurrentActivityName(activity: Activity): String {
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Asks for at most one task, so an empty result makes [0] throw.
        val runningTaskInfo = am.getRunningTasks(1)[0]
        val componentName = runningTaskInfo.topActivity!!
        return componentName.className
    }

}
