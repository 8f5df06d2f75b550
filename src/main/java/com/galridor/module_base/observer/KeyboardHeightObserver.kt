/*
 * Callback that KeyboardHeightProvider calls after each layout of its popup.
 */
package com.galridor.module_base.observer

/**
 * Told the soft keyboard's height (0 when hidden) and the screen orientation.
 */
interface KeyboardHeightObserver {
    fun onKeyboardHeightChanged(height: Int, orientation: Int)
}
