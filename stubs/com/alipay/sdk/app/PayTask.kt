// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. The served SDK starts its pay activity
// (or talks to Alipay's servers) and waits without a timeout for that activity's answer, which never
// comes under Robolectric; this stand-in answers at once. Billing answers unpaid: the user cancelled.
// Only a test may set [testPaid] to get the paid answer.
package com.alipay.sdk.app

import android.app.Activity

/**
 * The activity and showPayLoading are never read, so no pay screen or loading indicator ever
 * appears, unlike the SDK.
 */
class PayTask(private val activity: Activity) {
    companion object {
        /** Set by a test only; default false = every payment answers unpaid. */
        @JvmStatic
        var testPaid = false
    }

    /** Answers the result map the app reads: resultStatus ("9000" paid, "6001" cancelled), memo, result. */
    fun payV2(orderInfo: String?, showPayLoading: Boolean): Map<String, String> =
        if (testPaid && !orderInfo.isNullOrEmpty()) mapOf("resultStatus" to "9000", "memo" to "", "result" to "")
        else mapOf("resultStatus" to "6001", "memo" to "用户中途取消", "result" to "")
}
