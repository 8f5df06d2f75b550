/*
 * Applies the same inset to all four sides of each item, so neighbours end up 2 × space apart;
 * space 8 gives gaps of 16 and an outer edge of 8.
 */
package com.galridor.module_search.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves [space] pixels around every cell of a grid.
 */
class SpaceGridItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
