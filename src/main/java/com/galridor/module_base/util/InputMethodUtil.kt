/*
 * Both helpers get the InputMethodManager from the view's context and act on behalf of that view.
 */
package com.galridor.module_base.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows or hides the soft keyboard for a view.
 */
object InputMethodUtil {

    fun showKeyboard(view: View) {
        // The view is focused first because the input method shows the keyboard for the focused
        // view.
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The request is tied to the view's window through its window token, so any view attached to
     * that window can be passed.
     */
    fun hideKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
