// Stand-in for PhotoView (com.github.chrisbanes.photoview): an ImageView whose picture can be
// zoomed by a double tap (PhotoViewAttacher); tap listeners set on it are handed on as usual.
// Own code, written from the callers.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    private val attacher = PhotoViewAttacher(this)

    override fun onTouchEvent(event: MotionEvent): Boolean = attacher.onTouch(event) || super.onTouchEvent(event)
}

/** Fits the picture in its ImageView and toggles a 2x zoom on double tap. */
class PhotoViewAttacher(private val imageView: ImageView) {
    private var zoomed = false
    private val detector = GestureDetector(imageView.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            // A double tap switches between 1x and 2x only, scaling the whole view about the tap
            // point; PhotoView itself also pinch-zooms, pans and steps through three scales.
            zoomed = !zoomed
            imageView.pivotX = e.x
            imageView.pivotY = e.y
            update()
            return true
        }
    })

    init {
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        if (imageView !is PhotoView) imageView.setOnTouchListener { _, event -> onTouch(event); false }
    }

    internal fun onTouch(event: MotionEvent) = detector.onTouchEvent(event)

    /** Applies the current zoom again (after the picture changed). */
    fun update() {
        val scale = if (zoomed) 2f else 1f
        imageView.scaleX = scale
        imageView.scaleY = scale
    }
}
