/*
 * Drives the GIF screen through one full session on a fixed screen. It trims the timeline by
 * touch, sets size, rate and a styled subtitle through the menus, drags the subtitle, and exports.
 * It then exports again without the subtitle and compares first frames. The comparison shows the
 * text is burnt in only where the subtitle was dragged, measured in the GIF's own pixels.
 */
package mah.production.ve.ui.edit

import android.Manifest
import android.content.Intent
import android.graphics.Rect
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.jaygoo.widget.RangeSeekBar
import mah.production.ve.R
import mah.production.ve.RealMedia
import mah.production.ve.repository.db.ProDatabase
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The qualifiers fix screen size and xhdpi density (2 px a dp), so the pixel drags below land the
 * same way on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class VideoGifActivityTest {
    /**
     * One straight drag made of down, a single move and up; then the main looper runs whatever the
     * gesture posted.
     */
    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The first frame of a GIF as RGB bytes. */
    private fun firstFrame(gif: String) =
        RealMedia.run("ffmpeg", "-v", "error", "-i", gif, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-")

    @Test
    fun exportsTheRangeAtTheSizeAndRateWithTheSubtitleWhereItStands() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val storage = Environment.getExternalStorageDirectory()
        val video = RealMedia.makeVideo(File(storage, "in.mp4"), sound = false)
        RealMedia.register(video)
        // A font of the user's, in Fonts (this one is from Robolectric's graphics).
        File(storage, "Fonts").mkdirs()
        // The only user font, so fontFiles lists it first, and child 0 of the fonts row below is
        // this face.
        File(storage, "Fonts/Bold.ttf").writeBytes(javaClass.classLoader!!.getResourceAsStream("fonts/DroidSans-Bold.ttf")!!.readBytes())
        val activity = Robolectric.buildActivity(VideoGifActivity::class.java,
            Intent(app, VideoGifActivity::class.java).putExtra("video_path", video)).setup().get()
        // Waits until the video's info is loaded before touching the timeline.
        RealMedia.idleUntil { activity.videoInfo != null }

        // The timeline's right handle to its middle: 1 s (the least it keeps) of the 2.
        val timeline = activity.findViewById<View>(R.id.axView)
        // width - 1 keeps the down event inside the view, on the right edge.
        drag(timeline, timeline.width - 1f, 5f, timeline.width / 2f, 5f)
        assertEquals(1001f, activity.cropEnd - activity.cropStart, 2f)

        // 50 % of the 320x240 video, giving the 160x120 checked at export.
        activity.findViewById<RangeSeekBar>(R.id.dpiSeekBar).setProgress(50f)
        // Clicking the frame tab inflates its menu; frameSeekBar exists only after this.
        activity.findViewById<View>(R.id.frame).performClick()
        // 5 frames a second over about 1 s, which gives the 5..6 frames counted below.
        activity.findViewById<RangeSeekBar>(R.id.frameSeekBar).setProgress(5f)
        activity.findViewById<View>(R.id.subtitle).performClick()
        val text = activity.findViewById<EditText>(R.id.subtitleEdit)
        // Typing text creates the subtitle; swatch 1 is yellow and font 0 is Bold.ttf.
        text.setText("GIF")
        activity.findViewById<ViewGroup>(R.id.subtitleColors).getChildAt(1).performClick()
        activity.findViewById<ViewGroup>(R.id.subtitleFonts).getChildAt(0).performClick()
        // The new subtitle, in the middle, dragged up and left by 40 px.
        val panel = activity.findViewById<ViewGroup>(R.id.stickerWrapper)
        // Runs posted work so the subtitle view is added and laid out before its bounds are read.
        shadowOf(Looper.getMainLooper()).idle()
        val subtitle = panel.getChildAt(0)
        // Touches 5 px inside its top-left corner and moves 40 px up and left.
        drag(panel, subtitle.left + 5f, subtitle.top + 5f, subtitle.left - 35f, subtitle.top - 35f)
        // Where it stands, in the GIF's pixels.
        val box = Rect(subtitle.left * 160 / panel.width, subtitle.top * 120 / panel.height,
            subtitle.right * 160 / panel.width, subtitle.bottom * 120 / panel.height)

        // Back closes the open menu first, then leaves.
        activity.onBackPressed()
        assertFalse(activity.menuPlugin.items.any { it.selected } || activity.isFinishing)

        activity.exportVideo()
        RealMedia.idleUntil { activity.production != null }
        val gif = activity.production!!.path
        // GIFs go to JJ-GIF under public Pictures and are recorded with type 1.
        assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "JJ-GIF"), File(gif).parentFile)
        assertEquals(1, ProDatabase.queryAllPro().single { it.path == gif }.type)
        assertEquals("160x120", "${RealMedia.probe(gif, "stream=width")}x${RealMedia.probe(gif, "stream=height")}")
        val frames = String(RealMedia.run("ffprobe", "-v", "error", "-count_frames", "-show_entries",
            "stream=nb_read_frames", "-of", "csv=p=0", gif)).trim().toInt()
        // The message carries the frame count when the check fails.
        assertTrue("$frames frames", frames in 5..6)

        // Emptied, the subtitle goes; the same export without it differs only where it stood.
        text.setText("")
        // Cleared so the wait below only passes for the second export.
        activity.production = null
        activity.exportVideo()
        RealMedia.idleUntil { activity.production != null }
        val with = firstFrame(gif)
        val without = firstFrame(activity.production!!.path)
        // Each differing byte becomes a pixel: index / 3 is the pixel number, and its remainder
        // and quotient by 160 give x and y. Byte 1000 is pixel 333, which is x 13, y 2.
        val changed = with.indices.filter { with[it] != without[it] }.map { (it / 3) % 160 to (it / 3) / 160 }
        assertTrue(changed.size > 30)
        // Over 90 % of the changed pixels lie inside the subtitle's box, allowing a few outside
        // it.
        assertTrue(changed.count { (x, y) -> box.contains(x, y) } > changed.size * 0.9)
        // With no menu open, back now finishes the screen.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
