/*
 * Shows a title above three key/value rows, with an image button that closes the dialog. The
 * setters only store strings, and createView copies them into the layout when the view is built. A
 * setter called after that changes the field but not what is on screen.
 */
package com.galridor.module_base.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.R

class VerifiedDialog : BaseDialog() {
    private var mTitle: String? = null
    private var mKey1: String? = null
    private var mKey2: String? = null
    private var mKey3: String? = null
    private var mValue1: String? = null
    private var mValue2: String? = null
    private var mValue3: String? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val v = inflater.inflate(R.layout.dialog_verified, container, false)
        // Any field that is still null at this point leaves its TextView empty.
        v.findViewById<TextView>(R.id.tvTitle).text = mTitle
        v.findViewById<TextView>(R.id.tvKey1).text = mKey1
        v.findViewById<TextView>(R.id.tvKey2).text = mKey2
        v.findViewById<TextView>(R.id.tvKey3).text = mKey3
        v.findViewById<TextView>(R.id.tvValue1).text = mValue1
        v.findViewById<TextView>(R.id.tvValue2).text = mValue2
        v.findViewById<TextView>(R.id.tvValue3).text = mValue3
        v.findViewById<ImageView>(R.id.ivCancel).setOnClickListener(
            DotOnclickListener.getDotOnclickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only closes this dialog; no caller callback is run when the cancel image is
                    // tapped.
                    dismiss()
                }
            })
        )
        return v
    }

    fun setTitle(title: String) {
        mTitle = title
    }

    fun setKey1(key: String) {
        mKey1 = key
    }

    fun setKey2(key: String) {
        mKey2 = key
    }

    fun setKey3(key: String) {
        mKey3 = key
    }

    fun setValue1(value: String) {
        mValue1 = value
    }

    fun setValue2(value: String) {
        mValue2 = value
    }

    fun setValue3(value: String) {
        mValue3 = value
    }
}
