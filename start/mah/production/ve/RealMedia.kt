/*
 * Lets Robolectric tests use real video. makeVideo encodes a clip with ffmpeg, and probe reads
 * single values back with ffprobe. register copies duration, size, rotation and chosen frames into
 * the shadow retriever and player, so app code sees them. run carries every external command, and
 * idleUntil turns the main looper while that work finishes.
 */
package mah.production.ve

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Looper
import mah.production.ve.core.VideoHelper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

/** Tells Robolectric's media retriever and player a real file's metadata and frames, via ffprobe/ffmpeg. */
object RealMedia {
    /** Runs the main looper until condition holds, while ffmpeg or background work goes on. */
    fun idleUntil(condition: () -> Boolean) {
        // After 60 seconds the check throws IllegalStateException with "timed out".
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep leaves other threads time to post their results before the next idle.
            Thread.sleep(50)
        }
    }

    /** Runs a command and returns its standard output; throws when it fails. */
    fun run(vararg command: String): ByteArray {
        val process = ProcessBuilder(*command).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        // Closing stdin means a tool that reads input sees its end at once.
        process.outputStream.close()
        // All output is read before waiting, so the process never blocks on a full pipe.
        val out = process.inputStream.readBytes()
        check(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0) { "failed: ${command.joinToString(" ")}" }
        return out
    }

    /** ffprobe's value for an entry such as stream=width or format=duration, or null. */
    fun probe(path: String, entry: String, stream: String = "v:0"): String? =
        String(run("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", entry,
            "-of", "default=nw=1:nk=1", path)).lines().firstOrNull { it.isNotBlank() && it != "N/A" }?.trim()

    /** Registers path with the frames the app asks for when it takes frameCounts frames; the player knows it as source. */
    fun register(path: String, source: String = path, vararg frameCounts: Int = intArrayOf(1, 10)) {
        // ffprobe gives seconds, so "2.000000" becomes 2000 ms; with no duration it is 0.
        val durationMs = ((probe(path, "format=duration")?.toDouble() ?: 0.0) * 1000).toLong()
        // Null values are skipped, leaving that key unset.
        fun add(key: Int, value: String?) = value?.let { ShadowMediaMetadataRetriever.addMetadata(path, key, it) }
        add(MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs.toString())
        // The players (MediaPlayer) learn its length too.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), ShadowMediaPlayer.MediaInfo(durationMs.toInt(), 0))
        val width = probe(path, "stream=width")
        add(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width)
        add(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, probe(path, "stream=height"))
        add(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, probe(path, "stream_tags=rotate") ?: "0")
        if (width == null) return
        // toSet keeps a time shared by two frame counts from being rendered twice. Each time is
        // sought in seconds, so 1500000 µs becomes "1.500".
        frameCounts.flatMap { VideoHelper.frameTimesUs(durationMs, it) }.toSet().forEach { us ->
            val png = run("ffmpeg", "-v", "error", "-ss", "%.3f".format(us / 1e6), "-i", path,
                "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-")
            BitmapFactory.decodeByteArray(png, 0, png.size)?.let { ShadowMediaMetadataRetriever.addFrame(path, us, it) }
        }
    }

    /** Makes a test video with ffmpeg: testsrc pictures, with a sine sound track when sound is set. */
    fun makeVideo(file: File, seconds: Double = 2.0, size: String = "320x240", sound: Boolean = true): String {
        file.parentFile?.mkdirs()
        val args = mutableListOf("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=$seconds:size=$size:rate=25")
        if (sound) args += listOf("-f", "lavfi", "-i", "sine=frequency=440:duration=$seconds")
        // -shortest ends the file with the shorter of picture and sound.
        args += listOf("-pix_fmt", "yuv420p", "-shortest", file.absolutePath)
        run(*args.toTypedArray())
        return file.absolutePath
    }
}
