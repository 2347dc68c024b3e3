/*
 * Builds timestamped output paths for generated media: intermediate text, MP4 and TS files go in
 * the app's external cache directory, while final video, MP3, GIF and JPEG files go in subfolders
 * of a fixed folder at the external storage root. Only the external-storage methods create their
 * folder before returning a path. Two calls of the same method within one millisecond return the
 * same path.
 */
package mah.production.ve.utils

import android.content.Context
import android.os.Environment

import java.io.File

object FilesUtils {
    /**
     * Name of the top-level folder under external storage shared by the four public-path methods.
     */
    const val fileRootPath = "JJ"

    /**
     * Returns a File rather than a String path, unlike the sibling methods.
     */
    fun genOutVideoCacheFilesTxt(context: Context) =
            File(context.externalCacheDir, "files_${System.currentTimeMillis()}.txt")

    fun genOutVideoCacheMp4Path(context: Context) :String =
            File(context.externalCacheDir, "SC-${System.currentTimeMillis()}.mp4").absolutePath

    fun genOutVideoCacheTsPath(context: Context) :String =
            File(context.externalCacheDir, "SC-${System.currentTimeMillis()}.ts").absolutePath

    fun genOutVideoFilePath() :String {
        val videoPath = File(Environment.getExternalStorageDirectory(), "${fileRootPath}/video/")
        if (!videoPath.exists()) {
            videoPath.mkdirs()
        }
        // At time 1700000000000 this gives ".../JJ/video/SC-1700000000000.mp4".
        return File(videoPath, "SC-${System.currentTimeMillis()}.mp4").absolutePath
    }

    fun genOutMp3FilePath() :String {
        val videoPath = File(Environment.getExternalStorageDirectory(), "${fileRootPath}/mp3/")
        if (!videoPath.exists()) {
            videoPath.mkdirs()
        }
        return File(videoPath, "SC-${System.currentTimeMillis()}.mp3").absolutePath
    }

    fun genOutGifFilePath() :String {
        val videoPath = File(Environment.getExternalStorageDirectory(), "${fileRootPath}/gif/")
        if (!videoPath.exists()) {
            videoPath.mkdirs()
        }
        return File(videoPath, "SC-${System.currentTimeMillis()}.gif").absolutePath
    }

    fun genOutImageFilePath() :String {
        val imagePath = File(Environment.getExternalStorageDirectory(), "${fileRootPath}/image/")
        if (!imagePath.exists()) {
            imagePath.mkdirs()
        }
        return File(imagePath, "SC-${System.currentTimeMillis()}.jpg").absolutePath
    }

}
