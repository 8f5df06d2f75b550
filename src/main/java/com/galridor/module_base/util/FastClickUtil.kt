/*
 * Keeps one timestamp for the whole process, so every caller shares the same window.
 */
package com.galridor.module_base.util

/**
 * Guards against double taps: a click within MIN_CLICK_DELAY_TIME of the last accepted one counts
 * as fast and is ignored by the callers.
 */
object FastClickUtil {

    private const val MIN_CLICK_DELAY_TIME = 500L
    private var lastClickTime = 0L

    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        // A rejected click does not move the window: after a click accepted at t, a call at t+300
        // returns true and a call at t+600 is accepted.
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) return true
        lastClickTime = now
        return false
    }
}
