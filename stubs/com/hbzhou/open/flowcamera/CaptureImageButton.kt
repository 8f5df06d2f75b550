// Stand-in for FlowCamera's CaptureImageButton: the round shutter button (a plain drawn circle)
// and its capture-mode constants. FlowCameraView decides what a tap or long press on it does.
package com.hbzhou.open.flowcamera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class CaptureImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    companion object {
        const val BUTTON_STATE_ONLY_CAPTURE = 0x101
        const val BUTTON_STATE_ONLY_RECORDER = 0x102
        const val BUTTON_STATE_BOTH = 0x103
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
    }
}
