/*
 * Returns the file path for a picked Uri, or null when the scheme is unknown, when the query gives
 * no cursor or when the cursor has no row.
 */
package media.picker.core.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/** Turns a picked file's Uri (a file Uri, a bare path or a media store content Uri) into its path. */
object FilePathResolver {
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? = when (uri.scheme) {
        // A Uri with no scheme is read as a bare path.
        null, ContentResolver.SCHEME_FILE -> uri.path
        ContentResolver.SCHEME_CONTENT ->
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                // Reads the DATA column of the first row; use closes the cursor either way.
                if (it.moveToFirst()) it.getString(0) else null
            }
        else -> null
    }
}
