/*
 * Collects media and file helpers: checking that a content URI can be opened, building image and
 * video content URIs from a MediaStore cursor row, classifying paths by extension, looking up a
 * video's thumbnail path, and estimating display size from a size token in an image URL. The
 * methods are independent and share no state.
 */
package com.galridor.module_base.util

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils

import com.hzy.selector.util.ScreenUtil

import java.io.FileNotFoundException
import java.io.IOException

object FileUtils {

    /**
     * A URI counts as existing when the resolver can open it for reading. A null descriptor or a
     * FileNotFoundException gives false, and a failure while closing is ignored.
     */
    fun isContentUriExists(context: Context?, uri: Uri): Boolean {
        if (context == null) return false
        val contentResolver = context.contentResolver
        try {
            val afd = contentResolver.openAssetFileDescriptor(uri, "r") ?:
            return false
            try {
                afd.close()
            } catch (e1: IOException) {
            }
        } catch (e: FileNotFoundException) {
            return false
        }
        return true
    }

    fun getPhotoUri(cursor: Cursor): Uri {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        return getMediaUri(cursor, uri)
    }

    fun getVideoUri(cursor: Cursor): Uri {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        return getMediaUri(cursor, uri)
    }

    /**
     * The cursor must already sit on a row that has the _id column. Images and videos share that
     * column name, so the video constant serves both. The id is appended as the last path segment.
     */
    private fun getMediaUri(cursor: Cursor, uri: Uri): Uri {
        return Uri.withAppendedPath(
            uri,
            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID))
        )
    }


    //根据路径后缀判断是否为视频
    fun isVideo(filePath: String): Boolean {
        // The check is case-sensitive, so a path ending in ".MP4" returns false.
        if (TextUtils.isEmpty(filePath)) return false
        return filePath.endsWith(".mp4") ||
                filePath.endsWith(".mov") ||
                filePath.endsWith(".3gp") ||
                filePath.endsWith(".m4v") ||
                filePath.endsWith(".rm") ||
                filePath.endsWith(".rmvb") ||
                filePath.endsWith(".avi") ||
                filePath.endsWith(".wmv") ||
                filePath.endsWith(".asf") ||
                filePath.endsWith(".flv") ||
                filePath.endsWith(".vob") ||
                filePath.endsWith(".dat") ||
                filePath.endsWith(".mkv") ||
                filePath.endsWith(".asx")
    }


    /**
     * 获取文件扩展名称（不带该“.”符号），如：abc.jpg，返回：jpg
     *
     * @param fileName 文件名
     * @return 扩展名，没有扩展名时返回原文件名
     */
    fun getExtensionName(fileName: String?): String? {
        var result = fileName
        // A dot that is missing or comes last leaves the name unchanged, so "abc." and "abc" each
        // return themselves.
        if (fileName != null && fileName.isNotEmpty()) {
            val dot = fileName.lastIndexOf('.')
            if (dot > -1 && dot < fileName.length - 1) {
                result = fileName.substring(dot + 1)
            }
        }
        return result
    }

    //获取视频第一帧图片的路径:通过视频ID
    fun getThumbnailPathForLocalFile(context: Context, fileId: Long): String? {
        var path: String? = null
        val projection = arrayOf(MediaStore.Video.Thumbnails.DATA)
        // Called before the query so that a micro thumbnail row exists for this video; the
        // returned bitmap is not used.
        MediaStore.Video.Thumbnails.getThumbnail(
            context.contentResolver,
            fileId,
            MediaStore.Video.Thumbnails.MICRO_KIND,
            null
        )
        val cursor: Cursor?
        cursor = context.contentResolver.query(
            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
            projection,
            MediaStore.Video.Thumbnails.VIDEO_ID + " = " + fileId,
            null,
            null
        )
        // An empty result returns null, and a non-null cursor is closed in finally before the
        // method returns.
        try {
            if (null == cursor || !cursor.moveToFirst()) {
                return null
            }
            val index = cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA)
            path = cursor.getString(index)
        } finally {
            cursor?.close() ?: throw NullPointerException()
        }
        return path
    }


    //获取网络图片的宽高
    fun getWidthByUrl(url: String?, context:Context): ImageParams {
        // Defaults to 300 by 480 when no usable size token is found. For "img_600x900.jpg", the
        // segment "600x900.jpg" yields 600 by 900. On a screen 1080 pixels wide, 600 is at least
        // 540, so both values are divided by 3 to give 200 by 300.
        val imageParams = ImageParams(300, 480)
        if (url != null && url.contains("x")) {
            val split = url.split("_")
            for (s in split) {
                if (s.contains("x")) {
                    val split1 = s.split(".")
                    // Expects a segment such as "_600x900.jpg"; a segment containing x but not in
                    // that form is skipped.
                    var width = split1[0].split("x")[0].toIntOrNull() ?: continue
                    var height = split1[0].split("x").getOrNull(1)?.toIntOrNull() ?: continue
                    if (width >= ScreenUtil.screenWidth(context) / 2) {
                        width /= 3
                        height /= 3
                    }
                    imageParams.width = width
                    imageParams.height = height
                    break
                }
            }
        }
        return imageParams
    }

    data class ImageParams(var width:Int,var height:Int)
}
