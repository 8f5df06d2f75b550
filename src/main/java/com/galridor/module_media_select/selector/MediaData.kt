/*
 * Reads the device's external video catalog through the content resolver and turns each row into a
 * Video, newest first by date added. Only videos shorter than 16000 ms are kept. Sizes are
 * converted to kilobytes and dates to milliseconds. On one platform level the file path comes from
 * the item's content URI instead of the DATA column.
 */
package com.galridor.module_media_select.selector

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.galridor.module_base.util.UriUtils
import java.io.File

object MediaData {

    fun getVideoData(context: Context): List<Video> {
        val list: MutableList<Video> = ArrayList()
        val uri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_MODIFIED
        )

        // The query can return null; apply is then skipped and an empty list is returned.
        context.contentResolver.query(uri, projection, null, null, "date_added DESC ")?.apply {
            while (moveToNext()) {
                val id = getLong(getColumnIndex(MediaStore.Video.Media._ID))
                // The path is built from the item's content URI and resolved by UriUtils only on
                // API 28; every other level reads the DATA column.
                val path: String = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                    UriUtils.getPath(
                        context,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                            .appendPath(id.toString())
                            .build()
                    )
                } else {
                    getString(getColumnIndex(MediaStore.Video.Media.DATA))
                }
                val duration = getLong(getColumnIndex(MediaStore.Video.Media.DURATION))
                // Integer division converts bytes to kilobytes, so 1536 bytes becomes 1. A
                // negative size falls back to the file's length on disk, also in kilobytes.
                var size = getLong(getColumnIndex(MediaStore.Video.Media.SIZE)) / 1024
                if (size < 0) {
                    size = File(path).length() / 1024
                }
                val name = getString(getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME))
                // DATE_ADDED is stored in seconds; multiplying by 1000 gives epoch milliseconds.
                val date = getLong(getColumnIndex(MediaStore.Video.Media.DATE_ADDED)) * 1000
                synchronized(context) {
                    // A 15999 ms clip is kept and a 16000 ms clip is skipped.
                    if (duration < 16000){
                        val video = Video()
                        video.size = size
                        video.id = id
                        video.path = path
                        video.displayName = name
                        video.duration = duration
                        video.date = date

                        list.add(video)
                    }

                }
            }
            close()
        }
        return list
    }
}
