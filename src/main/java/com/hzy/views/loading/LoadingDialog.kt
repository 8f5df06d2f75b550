/*
 * Builds a loading dialog from a layout. The builder collects the message, whether to show it, and
 * the cancel behaviour. create() then inflates the view, hides the text line when there is nothing
 * to show, and applies the cancel flag.
 */
package com.hzy.views.loading

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.galridor.love.vip.R

/**
 * 加载中对话框：转圈加一行可选的提示文字
 */
class LoadingDialog(context: Context) : Dialog(context) {

    class Builder(private val context: Context) {
        private var message: String? = null
        private var showMessage = true
        /**
         * Defaults to false, so neither the back key nor an outside touch dismisses the dialog.
         */
        private var cancelOutside = false

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun isShowMessage(showMessage: Boolean): Builder {
            this.showMessage = showMessage
            return this
        }

        fun cancelOutside(cancelOutside: Boolean): Builder {
            this.cancelOutside = cancelOutside
            return this
        }

        fun create(): LoadingDialog {
            // Inflated without a parent because setContentView attaches it to the dialog.
            val view = LayoutInflater.from(context).inflate(R.layout.hzy_dialog_loading, null)
            val tvMessage = view.findViewById<TextView>(R.id.hzy_tv_loading_message)
            // An empty or unset message hides the line even when showMessage is true.
            if (showMessage && !message.isNullOrEmpty()) {
                tvMessage.text = message
            } else {
                tvMessage.visibility = View.GONE
            }
            return LoadingDialog(context).apply {
                setContentView(view)
                // One flag drives both back-key and outside-touch cancelling.
                setCancelable(cancelOutside)
                setCanceledOnTouchOutside(cancelOutside)
            }
        }
    }
}
