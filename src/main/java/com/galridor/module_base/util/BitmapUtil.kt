/*
 * Produces the path of a reduced JPEG copy of an image in three steps: a decode that reads only
 * the size, a loop that picks a sample size from it, and a full decode written to a new cache
 * file.
 */
package com.galridor.module_base.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/**
 * Shrinks a picture before upload: scaled down by powers of two until its longer side is at most
 * MAX_SIDE, saved as JPEG in the app's cache folder. Returns the new file's path, or the given path
 * when it can't be decoded.
 */
object BitmapUtil {

    private const val MAX_SIDE = 1280
    private const val QUALITY = 80

    /**
     * A null path gives an empty string.
     */
    fun compressImage(path: String?): String {
        if (path == null) return ""
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        // The bounds-only decode loads no pixels, so a width or height of 0 or less means the file
        // could not be read as an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return path
        var sampleSize = 1
        // For a 4000x3000 picture, 4000/1 and 4000/2 are both over 1280, while 4000/4 = 1000 is
        // not, so the sample size is 4 and about 1000x750 pixels are decoded.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) sampleSize *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize }) ?: return path
        // Every call creates a new file with a unique name in the cache folder.
        val file = File.createTempFile("compress_", ".jpg", AppsUtil.appContext.cacheDir)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        bitmap.recycle()
        return file.absolutePath
    }
}
