/*
 * Wraps only the layout pass of a stock LinearLayoutManager; scrolling and measuring are
 * unchanged.
 */
package com.galridor.module_base.recyclerview

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager for lists whose data is replaced under a range notification (BaseAdapter's
 * addListData): the "Inconsistency detected" IndexOutOfBoundsException of such a layout pass is
 * logged instead of crashing; the next pass lays the new data out.
 */
class MyLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("MyLinearLayoutManager", "layout after an inconsistent change", e)
        }
    }
}
