// Stand-in for the OPPO game SDK's AppUtil: ends the app's task (the process itself stays, as the
// host here is a test run).
package com.nearme.game.sdk.common.util

import android.app.Activity

object AppUtil {
    @JvmStatic
    fun exitGameProcess(activity: Activity) {
        activity.finishAffinity()
    }
}
