/*
 * Runs a CountDownTimer on a view. start disables the view. Each tick writes the remaining seconds
 * plus an optional suffix when the view is a TextView. Finishing or close() restores the text
 * captured at construction and enables the view again.
 */
package com.hzy.utils

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

/**
 * 倒计时：计时中 [view] 不可点，显示剩余秒数加后缀；结束或 [close] 后恢复原文字并可点
 */
class CountDownTimerUtil(
    private val activity: Activity,
    millisInFuture: Long,
    countDownInterval: Long,
    private val view: View
) {
    private var suffixText = ""
    /**
     * Captured once at construction, so any text set later is overwritten on reset.
     */
    private val originalText: CharSequence? = (view as? TextView)?.text

    private val timer = object : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // Ticks after the activity starts finishing are skipped. The count rounds up: 59001 ms
            // left shows 60.
            if (activity.isFinishing) return
            (view as? TextView)?.text = "${(millisUntilFinished + 999) / 1000}$suffixText"
        }

        override fun onFinish() {
            reset()
        }
    }

    /**
     * Read on every tick, so it can be set before or during the countdown.
     */
    fun onSuffixFinishText(text: String): CountDownTimerUtil {
        suffixText = text
        return this
    }

    fun start() {
        view.isEnabled = false
        timer.start()
    }

    fun close() {
        timer.cancel()
        reset()
    }

    private fun reset() {
        view.isEnabled = true
        (view as? TextView)?.text = originalText
    }
}
