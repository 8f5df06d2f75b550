// Stand-in for Android-PickerView's OptionsPickerBuilder: collects the options picker's texts,
// colours, sizes and listeners, and builds the OptionsPickerView. Own code, written from the callers.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.graphics.Color
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(context: Context, listener: OnOptionsSelectListener) {
    /** The settings the picker reads; sizes are in sp. */
    class Options(val context: Context, val selectListener: OnOptionsSelectListener) {
        var changeListener: OnOptionsSelectChangeListener? = null
        var submitText = "确定"
        var cancelText = "取消"
        var titleText = ""
        var buttonTextSize = 17
        var titleSize = 18
        var titleColor = Color.BLACK
        /**
         * Plain Color.BLUE and LTGRAY defaults; the library's own defaults are a lighter blue for
         * both buttons and a near-white title bar.
         */
        var submitColor = Color.BLUE
        var cancelColor = Color.BLUE
        var titleBgColor = Color.LTGRAY
        var bgColor = Color.WHITE
        var contentTextSize = 18
        var centerLabel = true
        var cyclic = booleanArrayOf(false, false, false)
        var selectOptions = intArrayOf(0, 0, 0)
        var lineSpacingMultiplier = 1.6f
        var outSideCancelable = true
        var dialog = false
        var restoreItem = false
    }

    private val options = Options(context, listener)

    fun setOptionsSelectChangeListener(listener: OnOptionsSelectChangeListener?) = apply { options.changeListener = listener }
    fun setSubmitText(text: String) = apply { options.submitText = text }
    fun setCancelText(text: String) = apply { options.cancelText = text }
    fun setTitleText(text: String) = apply { options.titleText = text }
    fun setSubCalSize(size: Int) = apply { options.buttonTextSize = size }
    fun setTitleSize(size: Int) = apply { options.titleSize = size }
    fun setTitleColor(color: Int) = apply { options.titleColor = color }
    fun setSubmitColor(color: Int) = apply { options.submitColor = color }
    fun setCancelColor(color: Int) = apply { options.cancelColor = color }
    fun setTitleBgColor(color: Int) = apply { options.titleBgColor = color }
    fun setBgColor(color: Int) = apply { options.bgColor = color }
    fun setContentTextSize(size: Int) = apply { options.contentTextSize = size }
    fun isCenterLabel(centerLabel: Boolean) = apply { options.centerLabel = centerLabel }
    fun setCyclic(cyclic1: Boolean, cyclic2: Boolean, cyclic3: Boolean) = apply { options.cyclic = booleanArrayOf(cyclic1, cyclic2, cyclic3) }
    fun setSelectOptions(option1: Int, option2: Int, option3: Int) = apply { options.selectOptions = intArrayOf(option1, option2, option3) }
    fun setLineSpacingMultiplier(multiplier: Float) = apply { options.lineSpacingMultiplier = multiplier }
    fun setOutSideCancelable(cancelable: Boolean) = apply { options.outSideCancelable = cancelable }
    fun isDialog(dialog: Boolean) = apply { options.dialog = dialog }
    fun isRestoreItem(restoreItem: Boolean) = apply { options.restoreItem = restoreItem }

    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(options)
}
