/*
 * Adds a tap to a TextView that toggles its line limit between three lines and unlimited.
 */
package com.galridor.module_home.activity

import android.widget.TextView

/** Lines of a folded self-introduction on the profile screens (the layout folds it to this many). */
private const val FOLDED_LINES = 3

/**
 * Lets a tap unfold the introduction to its full length and fold it again. The profile screen
 * calls it once the viewer's own introduction is approved.
 */
fun TextView.setListener() {
    // Any limit other than three, including unlimited, folds back to three on the next tap.
    setOnClickListener { maxLines = if (maxLines == FOLDED_LINES) Int.MAX_VALUE else FOLDED_LINES }
}
