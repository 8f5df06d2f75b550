/*
 * Draws a horizontal row of equally sized round dots. The dot at the current index uses the
 * selected color and the rest use the normal color. Colors, dot size in dp and alignment are read
 * once from XML attributes, and callers then set the count and the current index. Changing the
 * index posts a message whose handler invalidates the view so onDraw repaints; changing the count
 * alone schedules no redraw.
 */
package com.galridor.module_chat.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.widget.LinearLayout

import com.galridor.module_chat.R

class IndicatorView constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private var mIndicatorCount = 0
    private var mCurrentIndicator = 0
    private var mIndicatorColor = Color.rgb(0, 0, 0)
    private var mIndicatorColorSelected = Color.rgb(0, 0, 0)
    private var mIndicatorWidth = 0
    /**
     * 0 or any unlisted value centers the row, 1 pins it to the left edge and 2 pins it to the
     * right edge.
     */
    private var mGravity = 0

    // Redraws the indicators on the main thread after the selection changes
    private val mHandler: Handler

    init {
        // A layout skips onDraw unless told otherwise, which would hide the dots without a background.
        setWillNotDraw(false)
        if (attrs != null) {
            val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView)
            mIndicatorColor = a.getColor(R.styleable.IndicatorView_indicatorColor, Color.rgb(0, 0, 0))
            mIndicatorColorSelected = a.getColor(
                R.styleable.IndicatorView_indicatorColorSelected,
                Color.rgb(0, 0, 0)
            )
            // The dot size is converted to pixels here, e.g. 6 at density 2.0 becomes 12 px.
            mIndicatorWidth = dip2Px(context, a.getInt(R.styleable.IndicatorView_indicatorWidth, 0))
            mGravity = a.getInt(R.styleable.IndicatorView_gravity, 0)
            a.recycle()
        }
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == 18) {
                    this@IndicatorView.invalidate()
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        //获取宽高
        val width = getWidth()
        val height = getHeight()

        //设置起始点
        var left = 0
        // Dots and the gaps between them are all one dot wide, so 4 dots of 10 px span
        // 10*(4*2-1)=70 px.
        val indicatorTotalWidth = mIndicatorWidth * (mIndicatorCount * 2 - 1)
        val paint = Paint()
        paint.setAntiAlias(true)
        if (mIndicatorCount > 0) {

            //绘制小圆点
            for (i in 0 until mIndicatorCount) {
                paint.color = if (i == mCurrentIndicator) mIndicatorColorSelected else mIndicatorColor

                //左间距
                left = (width - indicatorTotalWidth) / 2 + i * 2 * mIndicatorWidth
                // With width 200 and that 70 px row, centered dots start at 65, 85, 105 and 125;
                // gravity 1 gives 0, 20, 40 and 60, and gravity 2 gives 130 through 190.
                when (mGravity) {
                    1 -> left = i * 2 * mIndicatorWidth
                    2 -> left = (width - indicatorTotalWidth) + i * 2 * mIndicatorWidth
                    else -> {}
                }

                //上间距
                val top = (height - mIndicatorWidth) / 2
                val rect = RectF(
                    left.toFloat(),
                    top.toFloat(),
                    (left + mIndicatorWidth).toFloat(),
                    (top + mIndicatorWidth).toFloat()
                )
                canvas.drawOval(rect, paint)
            }
        }
    }

    fun setIndicatorCount(indicatorCount: Int) {
        // This only stores the count, which shows on the next redraw, such as the one
        // setCurrentIndicator triggers.
        mIndicatorCount = indicatorCount
    }

    fun setCurrentIndicator(currentIndicator: Int) {
        mCurrentIndicator = currentIndicator
        mHandler.sendEmptyMessage(18)
    }

    fun dip2Px(context: Context, dip: Int): Int {
        val applicationContext = context.applicationContext
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
        // 5 px.
        return (dip * applicationContext.resources.displayMetrics.density + 0.5f).toInt()
    }
}
