/*
 * Feeds every touch the list sees into one GestureDetector. The detector maps a tap or a long
 * press to the child under the touch point and passes that child's view holder to the abstract
 * handlers.
 */
package com.galridor.module_search.adapter

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports taps and long presses on the rows of [recyclerView] with the row's view holder; touches
 * go on to the list as before.
 */
abstract class OnRecyclerItemClickListener(private val recyclerView: RecyclerView) : RecyclerView.OnItemTouchListener {
    private val gestureDetector = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // A tap over empty space finds no child and reports nothing.
            recyclerView.findChildViewUnder(e.x, e.y)?.let { onItemClick(recyclerView.getChildViewHolder(it)) }
            // Returning true only answers the detector; the list still handles the touch, because
            // interception is never claimed.
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            recyclerView.findChildViewUnder(e.x, e.y)?.let { onItemLongClick(recyclerView.getChildViewHolder(it)) }
        }
    })

    abstract fun onItemClick(vh: RecyclerView.ViewHolder?)

    abstract fun onItemLongClick(vh: RecyclerView.ViewHolder?)

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(e)
        // Never intercepting keeps scrolling and the rows' own clicks working while the detector
        // only watches.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        // Events keep reaching the detector here too, so a gesture that began inside is still
        // tracked.
        gestureDetector.onTouchEvent(e)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
