/*
 * Exercises the single-action edit screens the way the home screen reaches them. A fresh video
 * goes through pickThroughRoute, the screen that gets started exports it, and ffprobe checks the
 * result. The last test drives the free-form command screen directly, covering a command it
 * refuses, a successful run, and a run where ffmpeg fails.
 */
package mah.production.ve.ui.edit

import android.os.Bundle
import android.os.Environment
import mah.production.ve.R
import mah.production.ve.RealMedia
import mah.production.ve.pickThroughRoute
import mah.production.ve.core.FFmpegCommand
import mah.production.ve.repository.db.ProDatabase
import kotlinx.android.synthetic.main.activity_ffmpeg_command.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.abs

/** The one-step tools, reached through RouteActivity and the picker as the home screen does. */
@RunWith(RobolectricTestRunner::class)
class ToolScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dir = Environment.getExternalStorageDirectory()

    /** Exports from a new 2 s video; returns the input and the screen (production null when ffmpeg failed). */
    private fun export(cls: Class<out VideoCommonEditActivity>, extras: Bundle = Bundle(), sound: Boolean = true): Pair<String, VideoCommonEditActivity> {
        // The nanosecond stamp gives every call its own input, so a second export in one test does
        // not reuse the first file.
        val input = RealMedia.makeVideo(File(dir, "in-${System.nanoTime()}.mp4"), sound = sound)
        RealMedia.register(input)
        // target and extras travel through RouteActivity, so the screen receives them as the home
        // screen would pass them.
        val activity = Robolectric.buildActivity(cls, pickThroughRoute(listOf(input), target = cls, bundle = extras)).setup().get()
        RealMedia.idleUntil { shadowOf(activity).clickMenuItem(R.id.export) && activity.exportVideoDialog != null }
        // Stops on either outcome: a production on success, or a toast on failure.
        RealMedia.idleUntil { activity.production != null || ShadowToast.getLatestToast() != null }
        return input to activity
    }

    /**
     * The container duration in seconds, as ffprobe prints it.
     */
    private fun duration(path: String) = RealMedia.probe(path, "format=duration")!!.toDouble()

    @Test
    fun deleteVoiceDropsTheSoundTrack() {
        val extras = Bundle()
        extras.putInt("title_res", R.string.video_delete_voice)
        // The common screen takes its title and ffmpeg arguments from these extras.
        extras.putStringArrayList("ffmpeg_command", FFmpegCommand.deleteVoice)
        val activity = export(VideoCommonEditActivity::class.java, extras).second
        assertEquals(app.getString(R.string.video_delete_voice), activity.supportActionBar!!.title)
        val out = activity.production!!.path
        // Null here means the output has no audio stream.
        assertNull(RealMedia.probe(out, "stream=codec_type", "a"))
        // The video stream keeps its 320 px width.
        assertEquals("320", RealMedia.probe(out, "stream=width"))
        assertTrue(ProDatabase.queryAllPro().any { it.path == out })
    }

    @Test
    fun getVoiceWritesMp3OrReportsFailure() {
        val (input, activity) = export(GetVoiceActivity::class.java)
        val out = activity.production!!.path
        assertTrue(out.endsWith(".mp3"))
        assertNull(RealMedia.probe(out, "stream=codec_type", "v"))
        // The mp3 lasts as long as the input, within 0.1 s.
        assertTrue(abs(duration(out) - duration(input)) < 0.1)
        assertTrue(ProDatabase.queryAllPro().any { it.path == out })
        // A video without sound leaves ffmpeg nothing to write.
        assertNull(export(GetVoiceActivity::class.java, sound = false).second.production)
        // The failure reaches the user as a toast starting with this text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed: ffmpeg exited with"))
    }

    @Test
    fun backRunReversesFrames() {
        val (input, activity) = export(VideoBackRunActivity::class.java)
        // Decodes every frame to 64x48 grey, one byte a pixel, and splits the bytes into 3072-byte
        // frames.
        fun frames(path: String) = RealMedia.run("ffmpeg", "-v", "error", "-i", path, "-f", "rawvideo",
            "-pix_fmt", "gray", "-s", "64x48", "-").toList().chunked(64 * 48)
        // Mean absolute difference per pixel, with each byte read as 0..255.
        fun diff(a: List<Byte>, b: List<Byte>) = a.indices.sumOf { abs((a[it].toInt() and 255) - (b[it].toInt() and 255)) } / a.size.toDouble()
        val (inFrames, outFrames) = frames(input) to frames(activity.production!!.path)
        // The output's first frame matches the input's last frame (under 2 grey levels on average)
        // and clearly differs from the input's first (over 5), so the frames were reversed rather
        // than copied.
        assertTrue(diff(outFrames.first(), inFrames.last()) < 2)
        assertTrue(diff(outFrames.first(), inFrames.first()) > 5)
    }

    @Test
    fun ffmpegCommandRunsTypedCommand() {
        val input = RealMedia.makeVideo(File(dir, "in.mp4"))
        val out = File(dir, "OUT.mp4")
        val activity = Robolectric.buildActivity(FFmpegCommandActivity::class.java).setup().get()
        // The program name surrounded by spaces counts as empty and is refused with a toast.
        activity.commandEdit.setText(" ffmpeg  ")
        activity.runButton.performClick()
        assertEquals(app.getString(R.string.ffmpeg_command_empty), ShadowToast.getTextOfLatestToast())

        // A full command that keeps the first second of the input.
        activity.commandEdit.setText("ffmpeg -i $input -t 1 $out")
        activity.runButton.performClick()
        RealMedia.idleUntil { activity.resultText.text.isNotEmpty() }
        assertEquals(app.getString(R.string.ffmpeg_command_finished), activity.resultText.text.toString())
        assertTrue(abs(duration(out.path) - 1) < 0.1)

        // A command without the leading ffmpeg still runs, and ffmpeg's failure on the missing
        // input shows in resultText.
        activity.commandEdit.setText("-i ${File(dir, "missing.mp4")} $out")
        activity.runButton.performClick()
        RealMedia.idleUntil { activity.resultText.text.isNotEmpty() }
        assertTrue(activity.resultText.text.startsWith("Failed: ffmpeg exited with"))
    }
}
