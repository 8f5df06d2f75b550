// Stand-in for com.wynsbin.vciv.VerificationCodeInputView: a digits-only field for a 6-digit SMS
// code. Each change calls the listener's onInput; once all digits are typed it calls onComplete
// with the code. Own code, written from the callers.
package com.wynsbin.vciv

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

class VerificationCodeInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditText(context, attrs) {

    interface OnInputListener {
        fun onComplete(code: String?)
        fun onInput()
    }

    /**
     * Fixed at 6 in a single EditText here, unlike the library, which draws one box per digit and
     * reads the digit count from an XML attribute.
     */
    private val codeLength = 6
    private var listener: OnInputListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
            val digits = source.subSequence(start, end).filter { it.isDigit() }
            if (digits.length == end - start) null else digits
        }, InputFilter.LengthFilter(codeLength))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) return
                if (s.length == codeLength) listener?.onComplete(s.toString()) else listener?.onInput()
            }
        })
    }

    fun setOnInputListener(listener: OnInputListener) {
        this.listener = listener
    }

    fun clearCode() {
        setText("")
    }
}
