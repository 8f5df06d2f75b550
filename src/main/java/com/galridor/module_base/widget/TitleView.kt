/*
 * Builds four child views in code, styles them from the TitleView attributes and places them in
 * the RelativeLayout. The left item sits at the start and the title in the centre, while a right
 * text and a right icon are stacked at the end. A tap on the left goes to leftClickListener, or
 * finishes the host activity when there is none; both right views share rightClickListener.
 * Accessors let callers change the texts, the listeners and the icon's visibility after inflation.
 */
package com.galridor.module_base.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.galridor.module_base.R

/**
 * Title bar: a back item on the left (finishes the activity unless a left listener is set), the
 * title in the middle and an optional text or icon action on the right. Set up from the TitleView
 * attributes in layouts.
 */
class TitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    private val leftText = TextView(context)
    val titleText = TextView(context)
        /**
         * The JVM getter is renamed because the explicit getTitleText() below already has that
         * signature; rightText's getter is renamed for the same reason.
         */
        @JvmName("titleTextView") get
    val rightText = TextView(context)
        @JvmName("rightTextView") get
    private val rightDrawable = ImageView(context)

    var rightClickListener: OnClickListener? = null
        /**
         * The setter is renamed because setRightClickListener below has the same JVM signature;
         * both assign the same field.
         */
        @JvmName("assignRightClickListener") set
    private var leftClickListener: OnClickListener? = null

    init {
        // Every attribute is optional, and each read below falls back to the default given with
        // it.
        val a = context.obtainStyledAttributes(attrs, R.styleable.TitleView)
        // Scaled by density and truncated: at density 3, 15 dp is 45 pixels.
        val padding = dp(15f)
        leftText.apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, 0, padding, 0)
            text = a.getString(R.styleable.TitleView_leftText)
            setTextColor(a.getColor(R.styleable.TitleView_leftTextColor, Color.BLACK))
            // getDimension returns pixels, so sizes are applied as px. The default sp(15f) is 45
            // pixels at a scaled density of 3, the same result as a 15sp setting.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.TitleView_leftTextSize, sp(15f)))
            setCompoundDrawablesRelativeWithIntrinsicBounds(a.getDrawable(R.styleable.TitleView_leftDrawable), null, null, null)
            // onClick returns Unit when a listener is set, so the elvis branch runs only when
            // there is none. finish also needs the context to be an Activity itself; otherwise the
            // tap does nothing.
            setOnClickListener { v -> leftClickListener?.onClick(v) ?: (context as? Activity)?.finish() }
        }
        titleText.apply {
            gravity = Gravity.CENTER
            maxLines = 1
            text = a.getString(R.styleable.TitleView_titleText)
            setTextColor(a.getColor(R.styleable.TitleView_titleTextColor, Color.BLACK))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.TitleView_titleTextSize, sp(18f)))
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, a.getDrawable(R.styleable.TitleView_titleDrawable), null)
        }
        rightText.apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, 0, padding, 0)
            text = a.getString(R.styleable.TitleView_rightText)
            setTextColor(a.getColor(R.styleable.TitleView_rightTextColor, Color.BLACK))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.TitleView_rightTextSize, sp(15f)))
            setOnClickListener { v -> rightClickListener?.onClick(v) }
        }
        rightDrawable.apply {
            setPadding(padding, 0, padding, 0)
            val drawable = a.getDrawable(R.styleable.TitleView_rightDrawable)
            setImageDrawable(drawable)
            // Without a right drawable the icon is GONE, which leaves the end slot to rightText.
            visibility = if (drawable == null) View.GONE else View.VISIBLE
            setOnClickListener { v -> rightClickListener?.onClick(v) }
        }
        // The default bar height is 44 dp, which is 132 pixels at density 3, and every child uses
        // this height.
        val height = a.getDimensionPixelSize(R.styleable.TitleView_titleViewHeight, dp(44f))
        // Recycled only after the last attribute read; the TypedArray must not be used after this
        // point.
        a.recycle()
        addView(leftText, LayoutParams(LayoutParams.WRAP_CONTENT, height).apply { addRule(ALIGN_PARENT_START) })
        addView(titleText, LayoutParams(LayoutParams.WRAP_CONTENT, height).apply { addRule(CENTER_HORIZONTAL) })
        addView(rightText, LayoutParams(LayoutParams.WRAP_CONTENT, height).apply { addRule(ALIGN_PARENT_END) })
        // Added after rightText at the same end position, so when both are shown the icon is drawn
        // over the text.
        addView(rightDrawable, LayoutParams(LayoutParams.WRAP_CONTENT, height).apply { addRule(ALIGN_PARENT_END) })
    }

    fun getTitleText(): TextView = titleText

    fun getRightText(): TextView = rightText

    fun setTitleText(title: String) {
        titleText.text = title
    }

    fun setLeftText(text: String) {
        leftText.text = text
    }

    fun setLeftClickListener(listener: OnClickListener) {
        leftClickListener = listener
    }

    fun setRightClickListener(listener: OnClickListener) {
        rightClickListener = listener
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    fun setRightDrawableVisible(visibility: Int) {
        rightDrawable.visibility = visibility
    }

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    /**
     * Returns a Float because the getDimension defaults above work in float pixels.
     */
    private fun sp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)
}
