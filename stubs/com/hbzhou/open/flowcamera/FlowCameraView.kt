// Stand-in for FlowCamera's FlowCameraView, a camera device we don't rebuild: a dark preview area,
// a shutter button (CaptureImageButton) and a back button. Tapping the shutter takes a photo (or,
// in recorder-only mode, a clip); a long press records a clip when the mode allows it. Each capture
// writes a small real file under the app's cache dir (a JPEG picture; a clip holding only an MP4
// header, as nothing is filmed) and hands it to the FlowCameraListener. The back button calls the
// left ClickListener.
package com.hbzhou.open.flowcamera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.hbzhou.open.flowcamera.listener.ClickListener
import com.hbzhou.open.flowcamera.listener.FlowCameraListener
import java.io.File
import java.io.IOException

class FlowCameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var captureMode = CaptureImageButton.BUTTON_STATE_BOTH
    private var recordMaxSeconds = 10
    private var lifecycleOwner: LifecycleOwner? = null
    private var cameraListener: FlowCameraListener? = null
    private var leftClickListener: ClickListener? = null
    private val density = resources.displayMetrics.density

    init {
        setBackgroundColor(Color.BLACK)
        val shutter = CaptureImageButton(context)
        shutter.setOnClickListener {
            if (captureMode == CaptureImageButton.BUTTON_STATE_ONLY_RECORDER) record() else capture()
        }
        shutter.setOnLongClickListener {
            if (captureMode != CaptureImageButton.BUTTON_STATE_ONLY_CAPTURE) record()
            captureMode != CaptureImageButton.BUTTON_STATE_ONLY_CAPTURE
        }
        val size = (72 * density).toInt()
        addView(shutter, LayoutParams(size, size, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = size / 2 })
        val back = TextView(context).apply {
            text = "返回"
            setTextColor(Color.WHITE)
            setOnClickListener { leftClickListener?.onClick() }
        }
        addView(back, LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.START).apply {
            leftMargin = size / 2
            bottomMargin = size
        })
    }

    /**
     * This only stores the owner and opens no camera, where the library binds its camera to this
     * lifecycle.
     */
    fun setBindToLifecycle(owner: LifecycleOwner) { lifecycleOwner = owner }
    fun setCaptureMode(mode: Int) { captureMode = mode }
    /**
     * This is stored only; a clip is written at once here, so no time limit is ever reached.
     */
    fun setRecordVideoMaxTime(seconds: Int) { recordMaxSeconds = seconds }
    fun setFlowCameraListener(listener: FlowCameraListener?) { cameraListener = listener }
    fun setLeftClickListener(listener: ClickListener?) { leftClickListener = listener }

    private fun outputFile(prefix: String, suffix: String): File {
        val dir = File(context.cacheDir, "flowcamera").apply { mkdirs() }
        return File(dir, "$prefix${System.currentTimeMillis()}$suffix")
    }

    private fun capture() {
        val file = outputFile("IMG_", ".jpg")
        try {
            // The photo is always a dark-grey 64x48 bitmap, not a camera frame.
            val picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
            file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            picture.recycle()
        } catch (e: IOException) {
            cameraListener?.onError(1, e.message ?: "capture failed", e)
            return
        }
        cameraListener?.captureSuccess(file)
    }

    private fun record() {
        val file = outputFile("VID_", ".mp4")
        try {
            // An 'ftyp' box: the start of an MP4 file.
            val box = byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0) + "isommp41".toByteArray()
            file.writeBytes(box)
        } catch (e: IOException) {
            cameraListener?.onError(2, e.message ?: "record failed", e)
            return
        }
        cameraListener?.recordSuccess(file)
    }
}
