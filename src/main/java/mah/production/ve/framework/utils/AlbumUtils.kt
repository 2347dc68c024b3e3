/*
 * Starts a media scan of one file, with no MIME type given and no callback for when it ends.
 */
package mah.production.ve.framework.utils

import android.content.Context
import android.media.MediaScannerConnection

object AlbumUtils {
    /** Tells the media store about a new file so the gallery shows it. */
    @JvmStatic
    fun scanFile(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }
}
