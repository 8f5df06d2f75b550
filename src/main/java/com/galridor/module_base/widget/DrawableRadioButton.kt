/*
 * Centers a radio button's text and its side drawable as one block within the full button width.
 * onLayout measures the block and sets a right padding so the content occupies only that width
 * from the left edge. onDraw then shifts the canvas right by half the leftover space. setText
 * requests a new layout so the block is measured again.
 */
package com.galridor.module_base.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton

class DrawableRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatRadioButton(context, attrs, defStyleAttr) {

    private var bodyWidth = 0f
    /**
     * A snapshot of the compound drawables taken when the view is built. Index 0 is left and 2 is
     * right, and only these two slots are read.
     */
    private var drawables = compoundDrawables

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val paint = paint
        val str: String = text.toString()
        val textWidth = paint.measureText(str)

        val drawableLeft = drawables!![0]
        val drawableRight = drawables!![2]
        var drawableWidth = 0
        // Only one drawable is counted, with the right one taking priority over the left.
        drawableWidth = if (null != drawableRight) {
            drawableRight.intrinsicWidth
        } else if (null != drawableLeft) {
            drawableLeft.intrinsicWidth
        } else {
            0
        }
        val textViewWidth = this@DrawableRadioButton.width
        val drawablePadding = compoundDrawablePadding
        bodyWidth = textWidth + drawableWidth + drawablePadding
        // For example, width 300, text 100, drawable 24 and padding 8 give bodyWidth 132, so the
        // right padding is 168.
        setPadding(0, 0, (textViewWidth - bodyWidth).toInt(), 0)
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // Returns early only when the new text equals the current text as a String, which avoids
        // an extra layout pass.
        if (text?.equals(getText().toString()) == true) return
        super.setText(text, type)
        this@DrawableRadioButton.requestLayout()
    }

    override fun onDraw(canvas: Canvas?) {
        // Continuing the example, the canvas shifts by (300 - 132) / 2 = 84 px, centering the 132
        // px block.
        canvas!!.translate((this@DrawableRadioButton.width - bodyWidth) / 2, 0f)
        super.onDraw(canvas)
    }
}
