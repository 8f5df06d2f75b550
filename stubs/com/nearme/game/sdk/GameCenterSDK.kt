// Stand-in for the OPPO game SDK's GameCenterSDK (billing). Every payment answers unpaid: the
// callback's onFailure with code 1004 (cancelled), on the main thread. Only a test may set
// [testPaid] to get onSuccess. onExit confirms the exit at once.
package com.nearme.game.sdk

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.nearme.game.sdk.callback.GameExitCallback
import com.nearme.game.sdk.callback.SinglePayCallback
import com.nearme.game.sdk.common.model.biz.PayInfo

class GameCenterSDK private constructor() {
    companion object {
        private val instance = GameCenterSDK()

        /** Set by a test only; default false = every payment answers unpaid. */
        @JvmStatic
        var testPaid = false

        @JvmStatic
        fun getInstance() = instance
    }

    fun doSinglePay(activity: Activity, payInfo: PayInfo, callback: SinglePayCallback) {
        // Ignores the activity and payInfo and shows no payment page, whereas the OPPO SDK opens
        // one for the order.
        Handler(Looper.getMainLooper()).post {
            if (testPaid) callback.onSuccess("支付成功") else callback.onFailure("支付取消", 1004)
        }
    }

    fun onExit(activity: Activity, callback: GameExitCallback) {
        callback.exitGame()
    }
}
