/*
 * Builds upload file names and extracts video thumbnails. An image name joins "android_", the
 * cached current user's id (or "0000"), the millisecond time and the picture's width x height. For
 * example, user 42 at time 1700 with an 800x600 image gives android_421700_800x600.jpg. A
 * thumbnail is one video frame, written as a JPEG under external storage.
 */
package com.galridor.module_base.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Environment
import com.galridor.module_base.bean.User
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * 图片名称以及分辨率方式输出
 * 七牛存储和视频缩略图获取的工具
 */
object QiNiuUtil {
    fun createFileName(context: Context, imagePath: String) =
        "android_" + (CacheUtil.getObject(context, "currentUser", User::class.java)?.userId ?: "0000") + System.currentTimeMillis() +
                "_" + getPictureSize(imagePath) + ".jpg"

    fun createMediaFileName(context: Context, fileExt: String) =
        "android_video_" + (CacheUtil.getObject(context, "currentUser", User::class.java)?.userId ?: "0000") + System.currentTimeMillis() +
                "." + fileExt

    private fun getPictureSize(imagePath: String): String {
        //解析图片
        val options = BitmapFactory.Options()
        // Only the bounds are decoded, so no pixel memory is allocated; decodeFile fills outWidth
        // and outHeight and returns no bitmap.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, options)
        val height = options.outHeight
        val weight = options.outWidth
        return "${weight}x$height"
    }

    fun getVideoThumbnail(filePath: String): String {
        var bitmap: Bitmap? = null
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(filePath)
            // If the source can't be opened or read, the exceptions below are logged and bitmap
            // stays null.
            bitmap = retriever.frameAtTime
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (ex: RuntimeException) {
            ex.printStackTrace()
        } finally {
            try {
                // Done in finally, so the retriever is released on every path, including after a
                // failed setDataSource.
                retriever.release()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }

        }
        return getBitmapFilePath(bitmap)
    }

    private fun getBitmapFilePath(bitmap: Bitmap?): String {
        val dirPath = Environment.getExternalStorageDirectory().toString() + "/videoThumbnail"
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdir()
        }
        val pictureFile = File(dirPath + "/" + System.currentTimeMillis() + ".jpg")
        val bos = BufferedOutputStream(FileOutputStream(pictureFile))
        // The JPEG is written at quality 80; compress is skipped when no frame was obtained.
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 80, bos)
        bos.flush()
        bos.close()
        return pictureFile.absolutePath
    }
}
