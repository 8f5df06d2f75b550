// Stand-in for the PLDroid player's PLVideoView, a renderer we don't rebuild: it decodes nothing.
// It holds the path, reports prepared (and the video size) on the main loop after setVideoPath,
// keeps the play/pause state, runs the position on the clock while playing, and reports completion
// when the position reaches the duration. The duration comes from the file's metadata when it can
// be read, else it is DEFAULT_DURATION_MS.
package com.pili.pldroid.player.widget

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.pili.pldroid.player.PLOnCompletionListener
import com.pili.pldroid.player.PLOnErrorListener
import com.pili.pldroid.player.PLOnInfoListener
import com.pili.pldroid.player.PLOnPreparedListener
import com.pili.pldroid.player.PLOnVideoSizeChangedListener

class PLVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    companion object {
        const val ASPECT_RATIO_PAVED_PARENT = 2
        const val DEFAULT_DURATION_MS = 15_000L
    }

    private val handler = Handler(Looper.getMainLooper())
    private var path: String? = null
    private var prepared = false
    private var playing = false
    private var startPosition = 0L
    private var startedAt = 0L
    private var durationMs = 0L
    private var aspectRatio = 0
    private var bufferingIndicator: View? = null
    private var onPrepared: PLOnPreparedListener? = null
    private var onCompletion: PLOnCompletionListener? = null
    private var onInfo: PLOnInfoListener? = null
    private var onError: PLOnErrorListener? = null
    private var onSizeChanged: PLOnVideoSizeChangedListener? = null
    private val completion = Runnable {
        startPosition = durationMs
        playing = false
        onCompletion?.onCompletion()
    }

    fun setOnPreparedListener(listener: PLOnPreparedListener?) { onPrepared = listener }
    fun setOnCompletionListener(listener: PLOnCompletionListener?) { onCompletion = listener }
    /**
     * The info and error listeners are stored but never called, so even an unreadable path reports
     * prepared; PLDroid reports playback failures through onError.
     */
    fun setOnInfoListener(listener: PLOnInfoListener?) { onInfo = listener }
    fun setOnErrorListener(listener: PLOnErrorListener?) { onError = listener }
    fun setOnVideoSizeChangedListener(listener: PLOnVideoSizeChangedListener?) { onSizeChanged = listener }
    /**
     * The ratio is only stored and nothing is drawn, so no scaling happens, unlike PLDroid, which
     * lays the video out by it.
     */
    fun setDisplayAspectRatio(ratio: Int) { aspectRatio = ratio }

    /** Shown from setVideoPath until prepared. */
    fun setBufferingIndicator(view: View?) {
        bufferingIndicator = view
        view?.visibility = if (path != null && !prepared) VISIBLE else GONE
    }

    fun setVideoPath(videoPath: String) {
        stopPlayback()
        path = videoPath
        bufferingIndicator?.visibility = VISIBLE
        var width = 0
        var height = 0
        durationMs = DEFAULT_DURATION_MS
        try {
            MediaMetadataRetriever().apply {
                if (videoPath.startsWith("http")) setDataSource(videoPath, HashMap()) else setDataSource(videoPath)
                extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?.takeIf { it > 0 }?.let { durationMs = it }
                width = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
                height = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
                release()
            }
        } catch (e: Exception) {
            // No metadata readable here: keep the default duration.
        }
        handler.post {
            if (path != videoPath) return@post
            prepared = true
            bufferingIndicator?.visibility = GONE
            if (width > 0 && height > 0) onSizeChanged?.onVideoSizeChanged(width, height)
            onPrepared?.onPrepared(0)
            if (playing) {
                startedAt = SystemClock.uptimeMillis()
                scheduleCompletion()
            }
        }
    }

    /** Plays from the current position (from the start again after completion). */
    fun start() {
        if (path == null || playing) return
        if (startPosition >= durationMs) startPosition = 0
        playing = true
        startedAt = SystemClock.uptimeMillis()
        if (prepared) scheduleCompletion()
    }

    fun pause() {
        if (!playing) return
        startPosition = currentPosition
        playing = false
        handler.removeCallbacks(completion)
    }

    fun seekTo(position: Long) {
        startPosition = position.coerceIn(0, durationMs)
        startedAt = SystemClock.uptimeMillis()
        if (playing && prepared) scheduleCompletion()
    }

    fun stopPlayback() {
        handler.removeCallbacksAndMessages(null)
        playing = false
        prepared = false
        startPosition = 0
    }

    val isPlaying: Boolean get() = playing

    /** 0 until prepared. */
    val duration: Long get() = if (prepared) durationMs else 0

    val currentPosition: Long
        get() = if (playing && prepared) (startPosition + SystemClock.uptimeMillis() - startedAt).coerceAtMost(durationMs) else startPosition

    private fun scheduleCompletion() {
        handler.removeCallbacks(completion)
        handler.postDelayed(completion, (durationMs - currentPosition).coerceAtLeast(0))
    }
}
