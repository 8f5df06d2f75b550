// Stands in for the NetEase NIM SDK (com.netease.nimlib): own code written from the app's calls; plays with MediaPlayer.
package com.netease.nimlib.sdk.media.player

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper

interface OnPlayListener {
    fun onPrepared()
    fun onCompletion()
    fun onInterrupt()
    fun onError(error: String?)
    fun onPlaying(curPosition: Long)
}

/** Plays one audio file; reports progress about every half second while playing. */
class AudioPlayer(private val context: Context, private val filePath: String?, private val listener: OnPlayListener?) {
    private var player: MediaPlayer? = null
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            val p = player ?: return
            if (p.isPlaying) listener?.onPlaying(p.currentPosition.toLong())
            handler.postDelayed(this, 500)
        }
    }

    val isPlaying: Boolean get() = player?.isPlaying == true

    @Suppress("DEPRECATION")
    fun start(audioStreamType: Int) {
        release()
        val p = MediaPlayer()
        player = p
        try {
            p.setAudioStreamType(audioStreamType)
            p.setDataSource(filePath)
            p.setOnCompletionListener { release(); listener?.onCompletion() }
            p.setOnErrorListener { _, what, extra -> release(); listener?.onError("error $what/$extra"); true }
            p.prepare()
            listener?.onPrepared()
            p.start()
            handler.post(tick)
        } catch (e: Exception) {
            release()
            listener?.onError(e.message)
        }
    }

    fun stop() {
        if (player == null) return
        release()
        listener?.onInterrupt()
    }

    private fun release() {
        handler.removeCallbacks(tick)
        player?.release()
        player = null
    }
}
