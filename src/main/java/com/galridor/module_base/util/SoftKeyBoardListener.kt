/*
 * Adds a global layout listener to the decor view. The listener compares each new visible frame
 * height with the last stored one and calls the listener on large changes.
 */
package com.galridor.module_base.util

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * Watches the activity's visible height: a drop of more than MIN_KEYBOARD_HEIGHT pixels reports
 * the keyboard shown with its height, a rise of as much reports it hidden.
 */
object SoftKeyBoardListener {

    private const val MIN_KEYBOARD_HEIGHT = 200

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }

    fun setListener(activity: Activity, listener: OnSoftKeyBoardChangeListener) {
        val rootView: View = activity.window.decorView
        var rootViewVisibleHeight = 0
        // Each call adds its own layout listener, with its own baseline held in the captured local
        // variable.
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val visibleHeight = rect.height()
            // The first layout only records the baseline. With a baseline of 2000, a frame of 1200
            // reports keyBoardShow(800) and becomes the new baseline; going back to 2000 then
            // reports keyBoardHide(800).
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight
            } else if (rootViewVisibleHeight - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                listener.keyBoardShow(rootViewVisibleHeight - visibleHeight)
                rootViewVisibleHeight = visibleHeight
            } else if (visibleHeight - rootViewVisibleHeight > MIN_KEYBOARD_HEIGHT) {
                listener.keyBoardHide(visibleHeight - rootViewVisibleHeight)
                rootViewVisibleHeight = visibleHeight
            }
        }
    }
}
