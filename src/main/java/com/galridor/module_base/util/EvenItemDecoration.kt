/*
 * Sets each grid item's insets from its adapter position alone; this assumes every item spans one
 * cell and that column is positive.
 */
package com.galridor.module_base.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Equal gaps for a grid of `column` columns: `space` pixels between columns and rows, none on the
 * outer edges, each cell giving up the same width.
 */
class EvenItemDecoration(private val space: Int, private val column: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val col = position % column
        // With space 30 and 3 columns, column 0 gets left 0 and right 20, column 1 gets 10 and 10,
        // and column 2 gets 20 and 0. Every item loses 20 pixels, and each gap adds up to 30.
        outRect.left = col * space / column
        outRect.right = space - (col + 1) * space / column
        if (position >= column) outRect.top = space
    }
}
