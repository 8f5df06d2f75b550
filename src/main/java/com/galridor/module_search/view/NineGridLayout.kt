/*
 * Arranges up to nine child images. setUrlList rebuilds the children and asks the subclass to load
 * each one. onMeasure sizes the children as square cells, or as one scaled picture, and onLayout
 * places them row by row. The lone picture's size can arrive later through
 * setOneImageLayoutParams, which triggers another layout pass.
 */
package com.galridor.module_search.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.hzy.selector.util.ScreenUtil

/**
 * Shows up to nine pictures: one picture at the size the subclass sets through
 * setOneImageLayoutParams (a cell until then), four in two columns, others in rows of three.
 * Subclasses load the pictures and handle taps.
 */
abstract class NineGridLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    /**
     * Gap between cells, counted both in the cell width and in the total height.
     */
    private val spacing = ScreenUtil.dp2px(context, 3f)
    private var urlList = ArrayList<String>()
    /**
     * Size of a lone picture; 0 means not yet known, and the picture is then measured as a cell.
     */
    private var oneWidth = 0
    private var oneHeight = 0

    /** Loads the single picture; true when its size is already set, false when it follows later. */
    protected abstract fun displayOneImage(imageView: RatioImageView, url: String?, parentWidth: Int): Boolean

    protected abstract fun displayImage(imageView: RatioImageView?, url: String?)

    protected abstract fun onClickImage(position: Int, url: String?, urlList: List<String>?)

    fun setUrlList(urlList: List<String>?) {
        // URLs past the ninth are dropped; null becomes an empty grid.
        this.urlList = ArrayList(urlList.orEmpty().take(9))
        // Cleared so that a size from the previous list cannot apply to the new one.
        oneWidth = 0
        oneHeight = 0
        removeAllViews()
        this.urlList.forEachIndexed { i, url ->
            val imageView = RatioImageView(context)
            // Each listener keeps its own index and URL.
            imageView.setOnClickListener { onClickImage(i, url, this.urlList) }
            addView(imageView)
            if (this.urlList.size == 1) {
                // Before the first layout the width is 0, so the screen width is used instead.
                displayOneImage(imageView, url, if (width > 0) width else ScreenUtil.screenWidth(context))
            } else {
                displayImage(imageView, url)
            }
        }
        requestLayout()
    }

    protected fun setOneImageLayoutParams(imageView: RatioImageView, width: Int, height: Int) {
        // A late size for a view that a newer setUrlList has already removed is ignored.
        if (imageView.parent !== this) return
        oneWidth = width
        oneHeight = height
        requestLayout()
    }

    /**
     * Four pictures form a 2×2 square; every other count uses three columns, and cells are always
     * a third of the width.
     */
    private fun columns() = if (childCount == 4) 2 else 3

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val total = MeasureSpec.getSize(widthMeasureSpec).takeIf { it > 0 } ?: ScreenUtil.screenWidth(context)
        // A width of 1000 px with spacing of 9 px gives cells of (1000 − 18) / 3 = 327 px.
        val cell = (total - 2 * spacing) / 3
        if (childCount == 1 && oneWidth > 0 && oneHeight > 0) {
            // A wide picture is capped at the grid width and keeps its aspect ratio; 1200×800 in a
            // 1000-wide grid measures 1000×666.
            val w = minOf(oneWidth, total)
            val h = oneHeight * w / oneWidth
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
            setMeasuredDimension(total, h)
            return
        }
        for (i in 0 until childCount) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY))
        }
        // Ceiling division: 5 pictures in 3 columns give 2 rows, for a height of 2 × cell +
        // spacing.
        val rows = (childCount + columns() - 1) / columns()
        setMeasuredDimension(total, if (rows == 0) 0 else rows * cell + (rows - 1) * spacing)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // With 3 columns, child 4 sits in row 1, column 1, at left cell + spacing and top cell
            // + spacing.
            val left = i % columns() * (child.measuredWidth + spacing)
            val top = i / columns() * (child.measuredHeight + spacing)
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
    }
}
