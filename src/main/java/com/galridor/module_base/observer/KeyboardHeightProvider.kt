/*
 * Keeps one PopupWindow over the activity's content view and listens to every global layout of its
 * view. Each layout recomputes the keyboard height and hands it, with the current orientation, to
 * the one registered observer.
 */
package com.galridor.module_base.observer

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * Measures the soft keyboard with an invisible full-height popup (built from `layoutRes`) that
 * resizes with the keyboard: the keyboard height is the screen height less the popup's visible
 * bottom. Call start() once the activity's window is attached, close() when done.
 */
class KeyboardHeightProvider(private val activity: Activity, layoutRes: Int) : PopupWindow(activity) {

    private val popupView: View = activity.layoutInflater.inflate(layoutRes, null, false)
    private val parentView: View = activity.findViewById(android.R.id.content)
    private var observer: KeyboardHeightObserver? = null

    init {
        contentView = popupView
        // ADJUST_RESIZE makes the popup's window shrink above the keyboard, which is what the
        // measurement reads.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = INPUT_METHOD_NEEDED
        // Zero width keeps the popup invisible and out of the way of touches, while full height
        // lets it show how far the keyboard pushes its bottom up.
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(0))
        popupView.viewTreeObserver.addOnGlobalLayoutListener { handleOnGlobalLayout() }
    }

    fun start() {
        // Does nothing while the content view has no window token, e.g. when called too early in
        // onCreate, or when the popup is already showing.
        if (!isShowing && parentView.windowToken != null) {
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    fun close() {
        // Cleared before dismissing so a layout during teardown reaches no observer.
        observer = null
        dismiss()
    }

    fun setKeyboardHeightObserver(observer: KeyboardHeightObserver?) {
        this.observer = observer
    }

    private fun handleOnGlobalLayout() {
        val screenSize = Point()
        activity.windowManager.defaultDisplay.getSize(screenSize)
        val rect = Rect()
        popupView.getWindowVisibleDisplayFrame(rect)
        // E.g. a screen 1920 high with a visible bottom of 1100 gives 820; negative results clamp
        // to 0.
        val keyboardHeight = (screenSize.y - rect.bottom).coerceAtLeast(0)
        observer?.onKeyboardHeightChanged(keyboardHeight, activity.resources.configuration.orientation)
    }
}
