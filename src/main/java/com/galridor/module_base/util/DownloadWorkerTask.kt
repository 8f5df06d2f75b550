/*
 * Runs HTTP downloads off the main thread and sends their progress and outcome to an optional
 * callback. Builder collects the context and the callback. Each download call queues one job on a
 * single worker that every instance shares, and that job fetches the URLs in order through
 * downloadOne. Each file streams to disk while changes in its percentage are posted to the main
 * thread. One final onSuccess post then carries either all the saved paths or the error text.
 */
package com.galridor.module_base.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Downloads files on a worker thread into the app's download folder and reports on the main
 * thread: onPreExecute, onProgress (percent of the current file), then onSuccess with the saved
 * paths, or with null paths and the error text when a download fails.
 */
class DownloadWorkerTask private constructor(private val context: Context, private val callback: DownloadCallback?) {

    interface DownloadCallback {
        fun onPreExecute()
        fun onSuccess(paths: List<String>?, extras: String?)
        fun onProgress(vararg values: Int?)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * onPreExecute runs at once on the calling thread, and everything after it runs on the shared
     * worker. With no URLs, the callback still gets onSuccess with an empty list.
     */
    fun download(vararg urls: String) {
        callback?.onPreExecute()
        EXECUTOR.execute {
            val paths = mutableListOf<String>()
            val error = try {
                // URLs are fetched one after another, and the first exception skips the rest, so
                // no later file is tried after an earlier one fails.
                urls.forEach { paths.add(downloadOne(it)) }
                null
            } catch (e: Exception) {
                e.toString()
            }
            // Each download call posts onSuccess exactly once: with the paths when every URL
            // succeeded, otherwise with null paths and the exception's toString, e.g.
            // "java.lang.IllegalStateException: HTTP 404".
            mainHandler.post { callback?.onSuccess(if (error == null) paths else null, error) }
        }
    }

    private fun downloadOne(url: String): String {
        // Uses the app-specific external folder, and falls back to an internal download folder
        // when external storage gives null.
        val dir = context.getExternalFilesDir("download") ?: File(context.filesDir, "download")
        dir.mkdirs()
        // The file name is the text after the last slash, cut at "?": "a/b.apk?v=2" gives "b.apk",
        // and a URL ending in a slash gives "download". A later download with the same name writes
        // over the earlier file.
        val file = File(dir, url.substringAfterLast('/').substringBefore('?').ifEmpty { "download" })
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // Any status outside 2xx ends this file, and the whole batch, through the exception
            // caught in download.
            if (connection.responseCode !in 200..299) throw IllegalStateException("HTTP ${connection.responseCode}")
            // contentLengthLong is -1 when the server sends no length, and the total > 0 check
            // below then skips every progress report for this file.
            val total = connection.contentLengthLong
            var done = 0L
            var lastPercent = -1
            connection.inputStream.use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        if (total > 0) {
                            // Long arithmetic keeps done * 100 from overflowing on large files.
                            // With total 200000 and done 8192, the result is 4.
                            val percent = (done * 100 / total).toInt()
                            // Posting only when the percentage changes limits reports to at most
                            // 101 per file, instead of one per buffer read.
                            if (percent != lastPercent) {
                                lastPercent = percent
                                mainHandler.post { callback?.onProgress(percent) }
                            }
                        }
                    }
                }
            }
        } finally {
            // Runs on success and on failure alike, so the connection is closed before the
            // exception reaches download.
            connection.disconnect()
        }
        return file.absolutePath
    }

    class Builder(private val context: Context) {
        private var callback: DownloadCallback? = null

        fun callback(callback: DownloadCallback) = apply { this.callback = callback }

        fun build() = DownloadWorkerTask(context, callback)
    }

    private companion object {
        /**
         * A single thread serves the whole process, so downloads from every task wait behind each
         * other in the order they were called.
         */
        val EXECUTOR = Executors.newSingleThreadExecutor()
    }
}
