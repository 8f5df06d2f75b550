/*
 * Builds its own layout in code, with no XML: a message, a horizontal bar and a percentage label.
 * Callers push progress through setProgress while the download runs. The Builder only carries the
 * cancel flags and message into the constructed dialog.
 */
package com.galridor.module_base.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Progress dialog shown while the update package downloads: a message over a 0-100 bar.
 */
class DownloadDialog(context: Context, message: String?) : Dialog(context) {

    /**
     * max 100 makes the progress value a percentage.
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private val progressText = TextView(context)

    init {
        // 16dp in pixels, truncated, e.g. 32px at density 2.0.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply { text = message })
            addView(progressBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(progressText)
        })
        // Shows "0%" from the start instead of a blank label.
        setProgress(0)
    }

    /**
     * Writes the same number to bar and label: 42 fills the bar to 42 and shows "42%".
     */
    fun setProgress(progress: Int) {
        progressBar.progress = progress
        progressText.text = "$progress%"
    }

    class Builder(private val context: Context) {
        /**
         * Both flags default to on, so a dialog built without calls can be dismissed by back or by
         * a tap outside.
         */
        private var cancelable = true
        private var cancelOutside = true
        private var message: String? = null

        fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun cancelOutside(cancelOutside: Boolean) = apply { this.cancelOutside = cancelOutside }

        fun setMessage(message: String?) = apply { this.message = message }

        fun create(): DownloadDialog = DownloadDialog(context, message).apply {
            setCancelable(cancelable)
            setCanceledOnTouchOutside(cancelOutside)
        }
    }
}
