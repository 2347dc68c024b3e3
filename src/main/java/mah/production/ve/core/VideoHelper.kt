/*
 * Reads a video's metadata and thumbnail frames inside a Single, off the caller's thread once
 * subscribed on a background scheduler. frameTimesUs picks evenly spaced times, and getVideoInfo
 * takes a frame near each and scales it down.
 */
package mah.production.ve.core

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import io.reactivex.Single

object VideoHelper {
    /** The height of a frame thumbnail in pixels; the width follows the video's shape. */
    enum class ThumbnailSize(val height: Int) { SMALL(120), BIG(360) }

    /** The times, in microseconds, at which count frames are taken: the start of each equal part. */
    @JvmStatic
    fun frameTimesUs(durationMs: Long, count: Int): List<Long> =
        (0 until count).map { durationMs * 1000 * it / count }

    /** Reads the size and length of the video at path and count frames spread along it. */
    @JvmStatic
    fun getVideoInfo(path: String, count: Int, size: ThumbnailSize): Single<VideoInfo> =
        Single.fromCallable {
            // Released in the finally below even when reading fails; a failure reaches the
            // subscriber as an error.
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(path)
                // A missing or non-numeric value reads as 0, so an unreadable size or duration
                // gives 0 rather than an error.
                fun key(k: Int) = retriever.extractMetadata(k)?.toLongOrNull() ?: 0L
                var width = key(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
                var height = key(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
                // With rotation 90 or 270, a 1920x1080 stream reports 1080x1920.
                if (key(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) % 180 == 90L) {
                    width = height.also { height = width }
                }
                val duration = key(MediaMetadataRetriever.METADATA_KEY_DURATION)
                val frames = frameTimesUs(duration, count).mapNotNull {
                    // Takes the sync frame closest to each time, so frames may sit off the even
                    // spacing. A time with no frame is dropped, so the list can be shorter than
                    // count.
                    retriever.getFrameAtTime(it, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)?.let { frame ->
                        val h = size.height.coerceAtMost(frame.height).coerceAtLeast(1)
                        // Never enlarges: a 1920x1080 frame at SMALL becomes 213x120.
                        Bitmap.createScaledBitmap(frame, (frame.width * h / frame.height).coerceAtLeast(1), h, true)
                    }
                }
                VideoInfo(width, height, duration, frames, path)
            } finally {
                retriever.release()
            }
        }
}
