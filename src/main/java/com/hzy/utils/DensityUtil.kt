/*
 * Converts dp to px, rounding to nearest: 3 dp at density 1.5 gives 5.
 */
package com.hzy.utils

import android.content.Context

object DensityUtil {
    fun dp2px(context: Context, dp: Int): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
