/*
 * Draws the count as a styled text view and attaches itself to a target with bindTargetView;
 * setBadgeCount and setGravityOffset then change its text, visibility and margins. Offsets are
 * stored in fields, so ones set before binding are kept and applied whenever the badge is placed.
 */
package com.galridor.module_base.navigation.badge

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView

/**
 * A red round count label placed at the top-end corner of its target. A FrameLayout target (such
 * as a bottom navigation item) holds the badge itself; any other target is wrapped in a
 * FrameLayout that takes its place in the parent.
 */
class BadgeView(context: Context) : AppCompatTextView(context), Badge {

    private var offsetX = 0
    private var offsetY = 0

    init {
        setTextColor(Color.WHITE)
        textSize = 10f
        gravity = Gravity.CENTER
        val padding = dp(4f)
        setPadding(padding, 0, padding, 0)
        minWidth = dp(16f)
        // With a 16dp minimum and 8dp corners, a one-digit badge is a circle; longer text
        // stretches it into a pill.
        minHeight = dp(16f)
        background = GradientDrawable().apply {
            setColor(Color.RED)
            cornerRadius = dp(8f).toFloat()
        }
        // Hidden until a positive count is set.
        visibility = View.GONE
    }

    fun bindTargetView(targetView: View): Badge {
        (parent as? ViewGroup)?.removeView(this)
        val host: FrameLayout = if (targetView is FrameLayout) targetView else {
            // The target must already sit in a ViewGroup; the wrapper takes its index and layout
            // params so siblings do not shift.
            val parent = targetView.parent as ViewGroup
            val index = parent.indexOfChild(targetView)
            val params = targetView.layoutParams
            parent.removeView(targetView)
            FrameLayout(context).also { wrapper ->
                wrapper.id = View.generateViewId()
                wrapper.addView(targetView)
                parent.addView(wrapper, index, params)
            }
        }
        host.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        updateOffset()
        return this
    }

    override fun setBadgeCount(badgeCount: Int): Badge {
        // 120 shows "99+" and 7 shows "7"; 0 or a negative count hides the badge, though the text
        // is still set.
        text = if (badgeCount > 99) "99+" else badgeCount.toString()
        visibility = if (badgeCount > 0) View.VISIBLE else View.GONE
        return this
    }

    override fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge {
        this.offsetX = if (isDpValue) dp(offsetX) else offsetX.toInt()
        this.offsetY = if (isDpValue) dp(offsetY) else offsetY.toInt()
        updateOffset()
        return this
    }

    private fun updateOffset() {
        (layoutParams as? FrameLayout.LayoutParams)?.let {
            // Offsets push inward from the top-end corner: a larger X moves the badge toward
            // start, a larger Y moves it down.
            it.marginEnd = offsetX
            it.topMargin = offsetY
            layoutParams = it
        }
    }

    /**
     * Rounds to nearest, e.g. 3dp at density 1.5 is 4.5 + 0.5 = 5px.
     */
    private fun dp(value: Float) = (value * resources.displayMetrics.density + 0.5f).toInt()
}
