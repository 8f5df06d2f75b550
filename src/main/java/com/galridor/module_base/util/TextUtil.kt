/*
 * Colours the first occurrence of a keyword inside a text and returns a styled builder that can be
 * set on a view.
 */
package com.galridor.module_base.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

object TextUtil {

    fun setSpecialText(color: Int, text: String, keyword: String): SpannableStringBuilder {
        val builder = SpannableStringBuilder(text)
        // Only the first match is coloured. For example, with text "a-b-a" and keyword "a", only
        // range 0 to 1 is coloured. Without a match the text comes back unstyled.
        val index = text.indexOf(keyword)
        if (index != -1) {
            builder.setSpan(ForegroundColorSpan(color), index, (index + keyword.length),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}
