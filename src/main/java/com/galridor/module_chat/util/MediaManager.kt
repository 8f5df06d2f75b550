/*
 * Plays one audio file at a time through a single shared MediaPlayer: playSound reuses the player,
 * reset stops it, and release frees it.
 */
package com.galridor.module_chat.util

import android.media.AudioManager
import android.media.MediaPlayer

/**
 * The one voice player of the chat screen: starting a clip stops the one playing before.
 */
object MediaManager {

    private var mediaPlayer: MediaPlayer? = null

    fun playSound(filePath: String, onCompletionListener: MediaPlayer.OnCompletionListener) {
        // Resetting first returns the player to idle, which setDataSource needs before it can take
        // a new path.
        reset()
        // After release the field is null, so the next clip builds and keeps a fresh player.
        val player = mediaPlayer ?: MediaPlayer().also { mediaPlayer = it }
        player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        player.setOnCompletionListener(onCompletionListener)
        player.setDataSource(filePath)
        player.prepare()
        player.start()
    }

    /**
     * Stops whatever is playing; the player stays for the next clip.
     */
    fun reset() {
        mediaPlayer?.reset()
    }

    fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
