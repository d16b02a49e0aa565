package com.solrotro.tabletka.pill.tracker.pill.alert.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object UriHelper {
    /**
     * The file path behind a file: uri, or the MediaStore data column of a content: uri; null when
     * the provider has no such column or row.
     */
    @Suppress("DEPRECATION")
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path
        }
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
            val column = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            if (column >= 0 && cursor.moveToFirst()) {
                return cursor.getString(column)
            }
        }
        return null
    }
}
