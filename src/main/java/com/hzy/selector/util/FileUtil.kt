/*
 * File helpers for the picker. They create an empty capture file and expose it to another app as a
 * Uri. They ask the media scanner to index a file and read image bounds without decoding pixels.
 * They also split a path into its parent folder name and path. createImageFile and fileToUri are
 * used together before a camera start, and scanImage after a successful one.
 */
package com.hzy.selector.util

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileUtil {

    /**
     * 在应用的图片目录下新建一个拍照用的空文件
     */
    fun createImageFile(activity: FragmentActivity): File {
        // Falls back to internal storage when the external files dir is unavailable.
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: activity.filesDir
        dir.mkdirs()
        // Names have one-second resolution, so two calls within the same second give the same
        // name, and createNewFile then leaves the existing file as it is.
        val name = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".jpg"
        return File(dir, name).apply { createNewFile() }
    }

    /**
     * 文件转成可交给别的应用写入的 Uri（7.0 起经 FileProvider "<包名>.provider"），并给 [intent] 加上读写授权
     */
    fun fileToUri(activity: FragmentActivity, file: File?, intent: Intent): Uri? {
        if (file == null) return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * False for a null or empty path, without touching the file system.
     */
    fun existsFile(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /**
     * 通知系统媒体库收录该文件
     */
    fun scanImage(activity: Activity, file: File) {
        MediaScannerConnection.scanFile(activity.applicationContext, arrayOf(file.absolutePath), null, null)
    }

    /**
     * A failed decode leaves -1 in the bounds, which coerceAtLeast turns into 0.
     */
    fun getFileWidth(path: String): Int = decodeBounds(path).outWidth.coerceAtLeast(0)

    fun getFileHeight(path: String): Int = decodeBounds(path).outHeight.coerceAtLeast(0)

    /**
     * Empty string when the path has no parent, as with a bare file name.
     */
    fun getParentFileName(path: String): String = File(path).parentFile?.name ?: ""

    fun getParentFilePath(path: String): String = File(path).parentFile?.absolutePath ?: ""

    private fun decodeBounds(path: String): BitmapFactory.Options {
        val options = BitmapFactory.Options()
        // Fills only outWidth and outHeight; no bitmap memory is allocated.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return options
    }
}
