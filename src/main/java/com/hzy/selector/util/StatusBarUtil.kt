/*
 * Colours the status bar of an activity's window.
 */
package com.hzy.selector.util

import android.app.Activity
import android.view.WindowManager

object StatusBarUtil {
    fun setStatusBarColor(activity: Activity, color: Int) {
        val window = activity.window
        // Clearing translucency and asking to draw bar backgrounds are both needed before
        // statusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }
}
