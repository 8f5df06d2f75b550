/*
 * Shows a one-button message dialog by reusing the prompt layout, with its two-button row hidden
 * and the single confirm button shown. The message, button text and click listener must be set
 * before the view is created, because createView reads each of them only once.
 */
package com.galridor.module_base.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.R

class ConfirmDialog : BaseDialog() {

    private var mMessage : String? = null
    private var mConfirm : String? = null

    //点击事件
    private var mConfirmClickListener : View.OnClickListener? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.dialog_prompt,container,false)

        // The listener is wrapped when the view is built, and a null listener is passed to the
        // wrapper as it is.
        view.findViewById<TextView>(R.id.single_tv_confirm).setOnClickListener(DotOnclickListener.getDotOnclickListener(mConfirmClickListener))
        view.findViewById<TextView>(R.id.tv_message).text = mMessage
        // Hiding the two-button row and showing the single button turn the shared prompt layout
        // into a dialog with only a confirm button.
        view.findViewById<LinearLayout>(R.id.ll_double_btn).visibility = View.GONE
        view.findViewById<TextView>(R.id.single_tv_confirm).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.single_tv_confirm).text = mConfirm

        return view
    }

    fun setMessage(message: String){
        mMessage = message
    }

    fun setConfirm(confirm: String){
        mConfirm = confirm
    }

    //设置点击事件
    fun setConfirmClickListener(listener: View.OnClickListener){
        mConfirmClickListener = listener
    }

}
