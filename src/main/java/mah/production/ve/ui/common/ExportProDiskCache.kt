/*
 * Removes exported files from disk while leaving their database rows in place.
 */
package mah.production.ve.ui.common

import mah.production.ve.repository.db.ProDatabase
import java.io.File

object ExportProDiskCache {
    /** Deletes the file of every recorded production; it reads the records, so run it before they go. */
    fun delete() {
        ProDatabase.queryAllPro().forEach { File(it.path).delete() }
    }
}
