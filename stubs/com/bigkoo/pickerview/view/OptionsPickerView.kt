// Stand-in for Android-PickerView's OptionsPickerView: a bottom panel (over the activity's content,
// or in a dialog when isDialog) with a title bar (cancel, title, submit) and one wheel per column.
// Moving the first wheel loads its second-column list; each move calls the change listener; submit
// calls the select listener with the chosen indexes and the view given to show. Items show as their
// toString(). Own code, written from the callers.
package com.bigkoo.pickerview.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.contrarywind.view.WheelView

class OptionsPickerView<T>(private val options: OptionsPickerBuilder.Options) {
    private val context = options.context
    private val wheel1 = WheelView(context)
    private val wheel2 = WheelView(context)
    private var options1: List<T> = emptyList()
    private var options2: List<List<T>>? = null
    private var root: FrameLayout? = null
    private var dialog: Dialog? = null
    private var shownFor: View? = null

    init {
        listOf(wheel1, wheel2).forEachIndexed { i, wheel ->
            wheel.setTextSize(options.contentTextSize.toFloat())
            wheel.isCyclic = options.cyclic[i]
        }
        wheel1.setOnItemSelectedListener { index ->
            options2?.let { lists ->
                val keep = if (options.restoreItem) 0 else wheel2.currentItem
                wheel2.adapter = ArrayWheelAdapter(lists.getOrNull(index))
                wheel2.currentItem = keep
            }
            // The third index is always 0, because only two wheels exist here, while the library's
            // picker can show a third column.
            options.changeListener?.onOptionsSelectChanged(index, wheel2.currentItem, 0)
        }
        wheel2.setOnItemSelectedListener { index -> options.changeListener?.onOptionsSelectChanged(wheel1.currentItem, index, 0) }
    }

    /**
     * Only the two-list form exists here; the library's picker also has one-list and three-list
     * setPicker overloads.
     */
    fun setPicker(options1Items: List<T>, options2Items: List<List<T>>?) {
        options1 = options1Items
        options2 = options2Items
        wheel1.adapter = ArrayWheelAdapter(options1Items)
        wheel1.currentItem = options.selectOptions[0]
        wheel2.adapter = ArrayWheelAdapter(options2Items?.getOrNull(wheel1.currentItem))
        wheel2.currentItem = options.selectOptions[1]
    }

    fun show(v: View) {
        if (isShowing()) return
        shownFor = v
        val panel = buildPanel()
        if (options.dialog || context !is Activity) {
            dialog = Dialog(context).apply {
                setContentView(panel)
                setCanceledOnTouchOutside(options.outSideCancelable)
                show()
            }
        } else {
            val content = context.findViewById<ViewGroup>(android.R.id.content)
            root = FrameLayout(context).apply {
                setBackgroundColor(0x60000000)
                isClickable = true
                setOnClickListener { if (options.outSideCancelable) dismiss() }
                addView(panel, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
                content.addView(this, FrameLayout.LayoutParams(-1, -1))
            }
        }
    }

    fun isShowing() = root?.parent != null || dialog?.isShowing == true

    fun dismiss() {
        (root?.parent as? ViewGroup)?.removeView(root)
        root = null
        dialog?.dismiss()
        dialog = null
    }

    private fun buildPanel(): View {
        fun text(value: String, size: Int, color: Int) = TextView(context).apply {
            text = value
            setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
            setTextColor(color)
            gravity = Gravity.CENTER
            val pad = (12 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        val titleBar = LinearLayout(context).apply {
            setBackgroundColor(options.titleBgColor)
            addView(text(options.cancelText, options.buttonTextSize, options.cancelColor).apply { setOnClickListener { dismiss() } })
            addView(text(options.titleText, options.titleSize, options.titleColor), LinearLayout.LayoutParams(0, -2, 1f))
            addView(text(options.submitText, options.buttonTextSize, options.submitColor).apply {
                setOnClickListener {
                    dismiss()
                    options.selectListener.onOptionsSelect(wheel1.currentItem, wheel2.currentItem, 0, shownFor)
                }
            })
        }
        val wheels = LinearLayout(context).apply {
            setBackgroundColor(options.bgColor)
            listOf(wheel1, wheel2).forEach { wheel ->
                (wheel.parent as? ViewGroup)?.removeView(wheel)
                if (wheel === wheel1 || options2 != null) addView(wheel, LinearLayout.LayoutParams(0, -2, 1f))
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            isClickable = true
            setBackgroundColor(Color.WHITE)
            addView(titleBar, LinearLayout.LayoutParams(-1, -2))
            addView(wheels, LinearLayout.LayoutParams(-1, -2))
        }
    }
}
