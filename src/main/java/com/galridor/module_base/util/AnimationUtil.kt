/*
 * Builds a fresh horizontal TranslateAnimation on each call from one shared helper, so callers can
 * start them independently.
 */
package com.galridor.module_base.util

import android.view.animation.Animation
import android.view.animation.TranslateAnimation

/**
 * Horizontal slides for switching the login panels, in widths of the animated view:
 * moveToViewLeft slides in from the right, moveToViewRight slides out to the right, moveToLeft
 * slides out to the left and moveToRight slides in from the left.
 */
object AnimationUtil {

    private const val DURATION = 300L

    fun moveToViewLeft(): Animation = slide(1f, 0f)

    fun moveToViewRight(): Animation = slide(0f, 1f)

    fun moveToLeft(): Animation = slide(0f, -1f)

    fun moveToRight(): Animation = slide(-1f, 0f)

    /**
     * Offsets are fractions of the view's own width, e.g. fromX 1 on a 400px view starts 400px to
     * the right, and the vertical position never changes. Without fillAfter, the view draws back
     * at its own place when the animation ends.
     */
    private fun slide(fromX: Float, toX: Float): Animation =
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
        ).apply { duration = DURATION }
}
