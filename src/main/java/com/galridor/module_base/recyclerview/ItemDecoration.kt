/*
 * Reserves the gap in getItemOffsets and paints it in onDraw, so the two must agree on position:
 * below each row for VERTICAL, right of each item otherwise.
 */
package com.galridor.module_base.recyclerview

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Divider for linear lists: `size` pixels painted in `color` below each row (VERTICAL) or to the
 * right of each item (HORIZONTAL).
 */
class ItemDecoration(private val orientation: Int, color: Int, private val size: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every item gets the gap, the last one included; any orientation other than VERTICAL is
        // treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) outRect.set(0, 0, 0, size) else outRect.set(0, 0, size, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == LinearLayoutManager.VERTICAL) {
                // E.g. size 2, child bottom 100 and bottom margin 4 paint rows 104 to 106, across
                // the list's width inside its padding.
                val top = child.bottom + params.bottomMargin
                c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(), (parent.width - parent.paddingRight).toFloat(), (top + size).toFloat(), paint)
            } else {
                val left = child.right + params.rightMargin
                c.drawRect(left.toFloat(), parent.paddingTop.toFloat(), (left + size).toFloat(), (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }
}
