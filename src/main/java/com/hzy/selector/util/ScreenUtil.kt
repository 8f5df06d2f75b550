/*
 * Pixel conversion and screen size, all read from the context's display metrics.
 */
package com.hzy.selector.util

import android.content.Context

object ScreenUtil {
    /**
     * Adds 0.5 to round: 10 dp at density 2.75 gives 28.
     */
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun screenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
