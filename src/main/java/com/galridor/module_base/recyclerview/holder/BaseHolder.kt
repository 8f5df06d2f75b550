/*
 * Caches child views by id per row, so rebinding a recycled row skips repeated findViewById.
 */
package com.galridor.module_base.recyclerview.holder

import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row holder for BaseAdapter: looks row views up by id once and keeps them.
 */
class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mViews = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T {
        // The cast is unchecked: asking for the wrong view type fails where the caller uses the
        // result.
        return (mViews[id] ?: itemView.findViewById<View>(id).also { mViews.put(id, it) }) as T
    }
}
