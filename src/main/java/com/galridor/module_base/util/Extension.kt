/*
 * Shows short toasts centred on screen with a custom inflated layout, whose tv_msg text view
 * receives the message. The two variants differ only in the layout they inflate.
 */
package com.galridor.module_base.util

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.galridor.module_base.R

/**
 * 居中弹出toast
 * */
fun centerShow(context: Context,msg:String) {
    val toast = Toast(context)
    toast.duration = Toast.LENGTH_SHORT
    toast.setGravity(Gravity.CENTER,0,0)
    val view = View.inflate(context, R.layout.toast, null)
    val textView = view.findViewById<TextView>(R.id.tv_msg)
    textView.text = msg
    toast.view = view
    toast.show()
}

/**
 * The extension and the top-level function share a name and would compile to the same JVM
 * signature taking a Context and a String, so the extension gets a separate JVM name.
 */
@JvmName("centerShowOn")
fun Context.centerShow(msg: String) = centerShow(this, msg)

@JvmName("centerShowWithGreyBgOn")
fun Context.centerShowWithGreyBg(msg: String) = centerShowWithGreyBg(this, msg)

fun centerShowWithGreyBg(context: Context,msg:String) {
    val toast = Toast(context)
    toast.duration = Toast.LENGTH_SHORT
    toast.setGravity(Gravity.CENTER,0,0)
    val view = View.inflate(context, R.layout.toast_with_grey_bg, null)
    val textView = view.findViewById<TextView>(R.id.tv_msg)
    textView.text = msg
    toast.view = view
    toast.show()
}
