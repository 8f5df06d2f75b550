/*
 * Does the same block centering as DrawableRadioButton, but for a plain TextView. It measures text
 * plus one side drawable in onLayout, squeezes the content to that width with a right padding, and
 * offsets drawing by half the remaining width. It has no defStyleAttr constructor.
 */
package com.galridor.module_base.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView

class DrawableTextView(context: Context, attrs: AttributeSet? = null) :
        TextView(context, attrs) {

    private var bodyWidth = 0f
    private var drawables = compoundDrawables

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val paint = paint
        val str = text.toString()
        val textWidth = paint.measureText(str)

        val drawableLeft = drawables!![0]
        val drawableRight = drawables!![2]
        // If both a left and a right drawable are set, only the right one's width is counted.
        val drawableWidth: Int = if (null != drawableRight) {
            drawableRight.intrinsicWidth
        } else if (null != drawableLeft) {
            drawableLeft.intrinsicWidth
        } else {
            0
        }
        val textViewWidth = this@DrawableTextView.width
        val drawablePadding = compoundDrawablePadding
        bodyWidth = textWidth + drawableWidth + drawablePadding
        // The left padding is forced to 0 so the block starts at x = 0 before onDraw shifts it.
        setPadding(0, 0, (textViewWidth - bodyWidth).toInt(), 0)
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        if (text?.equals(getText().toString()) == true) return
        super.setText(text, type)
        // The new text changes the measured width, so a layout pass must run before the next draw
        // uses bodyWidth.
        this@DrawableTextView.requestLayout()
    }

    override fun onDraw(canvas: Canvas?) {
        canvas!!.translate((this@DrawableTextView.width - bodyWidth) / 2, 0f)
        super.onDraw(canvas)
    }
}
