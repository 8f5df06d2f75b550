/*
 * A ViewPager that ignores all touches. Swipes never change pages, so pages can only be switched
 * from code.
 */
package com.galridor.module_base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class MyViewPager(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Never intercepting leaves every touch event to the child page views.
        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false means the pager consumes no touch, so dragging never scrolls it.
        return false
    }


}
