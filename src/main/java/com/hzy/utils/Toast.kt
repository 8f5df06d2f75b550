/*
 * Toast shortcuts, plus a helper that masks part of a string such as a phone number.
 */
package com.hzy.utils

import android.content.Context
import android.widget.Toast

fun String.toast(context: Context, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, this, duration).show()
}

/**
 * Renamed on the JVM because it would otherwise have the same signature as the compiled
 * String.toast extension.
 */
@JvmName("toastMessage")
fun toast(msg: String, context: Context, duration: Int = Toast.LENGTH_SHORT) {
    msg.toast(context, duration)
}

/**
 * 用*号遮住[start]到[end]（不含）之间的字符，如手机号 136****6666
 */
fun starDisplay(phone: String, start: Int, end: Int): String {
    // An out-of-range or empty range returns the input unchanged. 13612346666 with 3 and 7 gives
    // 136****6666.
    if (start < 0 || start >= end || end > phone.length) return phone
    return phone.substring(0, start) + "*".repeat(end - start) + phone.substring(end)
}
