/*
 * Inflates dialog_prompt each time its view is built and fills it from fields set beforehand: the
 * message text, two button labels and two click listeners, each listener wrapped by
 * DotOnclickListener. Callers configure it through the set* functions, then show it.
 */
package com.galridor.module_base.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.R

/**
 * Two-button sibling of ConfirmDialog on the shared prompt layout: the two-button row (cancel,
 * confirm) is shown and the single confirm button hidden.
 */
class PromptDialog : BaseDialog() {

    /**
     * What the message view actually displays: plain text from message or spanned text from
     * setMessageCharSequence, whichever was set last.
     */
    private var mMessage: CharSequence? = null

    var message: String? = null
        /**
         * The JvmName renames avoid a JVM signature clash between the property setters and the
         * explicit setMessage, setCancel and setConfirm functions below.
         */
        @JvmName("assignMessage") set(value) { field = value; mMessage = value }
    var cancel: String? = null
        @JvmName("assignCancel") set
    var confirm: String? = null
        @JvmName("assignConfirm") set

    //点击事件
    private var mCancelClickListener: View.OnClickListener? = null
    private var mConfirmClickListener: View.OnClickListener? = null

    // The listeners are read when the view is built, so they must be set before the dialog is
    // shown.
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.dialog_prompt, container, false)
        // Read at build time, so setting the message after the view exists doesn't change what is
        // shown.
        view.findViewById<TextView>(R.id.tv_message).text = mMessage
        view.findViewById<LinearLayout>(R.id.ll_double_btn).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.single_tv_confirm).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_cancel).apply {
            // A null label leaves the button blank.
            text = cancel
            setOnClickListener(DotOnclickListener.getDotOnclickListener(mCancelClickListener))
        }
        view.findViewById<TextView>(R.id.tv_confirm).apply {
            text = confirm
            setOnClickListener(DotOnclickListener.getDotOnclickListener(mConfirmClickListener))
        }
        return view
    }

    fun setMessage(message: String) {
        this.message = message
    }

    /** For text with spans (the update notes). */
    fun setMessageCharSequence(message: CharSequence) {
        mMessage = message
    }

    fun setCancel(cancel: String) {
        this.cancel = cancel
    }

    fun setConfirm(confirm: String) {
        this.confirm = confirm
    }

    fun setCancelClickListener(listener: View.OnClickListener) {
        mCancelClickListener = listener
    }

    fun setConfirmClickListener(listener: View.OnClickListener) {
        mConfirmClickListener = listener
    }
}
