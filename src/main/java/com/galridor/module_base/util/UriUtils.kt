/*
 * Resolves a uri to a filesystem path by its scheme: a file uri directly, any other uri through a
 * content resolver query.
 */
package com.galridor.module_base.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * File path of a file or media-store content uri (its DATA column), or "" when it has none.
 */
object UriUtils {

    fun getPath(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path ?: ""
        // use closes the cursor even when the return inside it leaves the method. A null cursor,
        // no row or a null value all end in the empty string.
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) ?: ""
        }
        return ""
    }
}
