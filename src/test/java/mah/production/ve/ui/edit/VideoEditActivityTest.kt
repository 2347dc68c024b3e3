/*
 * Covers the cut, GIF and frame-extract screens on one test video. open goes through
 * pickThroughRoute with the GIF flag and waits for thumbnails. export selects the menu item, waits
 * for a saved production, and returns the dialog shown after the progress dialog. One test
 * destroys the screen during an export and checks that nothing is recorded.
 */
package mah.production.ve.ui.edit

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.jaygoo.widget.RangeSeekBar
import mah.production.ve.R
import mah.production.ve.RealMedia
import mah.production.ve.pickThroughRoute
import mah.production.ve.repository.db.ProDatabase
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoEditActivityTest {
    /**
     * A field initializer, so the video is made and registered again for each test instance.
     */
    private val video = RealMedia.makeVideo(File(Environment.getExternalStorageDirectory(), "in.mp4")).also { RealMedia.register(it) }

    private fun open(toGif: Boolean): VideoEditActivity {
        // The boolean extra decides whether the same screen cuts video or makes a GIF.
        val intent = pickThroughRoute(listOf(video), target = VideoEditActivity::class.java, bundle = Bundle().apply { putBoolean("video_to_gift", toGif) })
        val activity = Robolectric.buildActivity(VideoEditActivity::class.java, intent).setup().get()
        RealMedia.idleUntil { activity.findViewById<LinearLayout>(R.id.imageWrapper).childCount > 0 }
        return activity
    }

    private fun export(activity: VideoEditActivity): AlertDialog {
        activity.onOptionsItemSelected(RoboMenuItem(R.id.export))
        // Taken right away: this is the progress dialog opened by the export.
        val progress = ShadowDialog.getLatestDialog()
        // Waits for the database row, then drains the main looper so the completion dialog gets
        // shown.
        RealMedia.idleUntil { ProDatabase.queryAllPro().isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idle()
        // The progress dialog is still showing under the result dialog.
        assertTrue(progress.isShowing)
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun cutExportsTheRangeAndDeleteRemovesIt() {
        val activity = open(toGif = false)
        // Range values are milliseconds, so 500 to 1500 keeps one second.
        activity.findViewById<RangeSeekBar>(R.id.rangeSeekBar).setProgress(500f, 1500f)
        val done = export(activity)
        val production = ProDatabase.queryAllPro().single()
        // Type 0, saved under JJ/video, lasting 1 s within 0.15.
        assertEquals(0, production.type)
        assertTrue(production.path.contains("/JJ/video/"))
        assertEquals(1.0, RealMedia.probe(production.path, "format=duration")!!.toDouble(), 0.15)

        // The result dialog's negative button deletes both the file and its record.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(File(production.path).exists())
        assertTrue(ProDatabase.queryAllPro().isEmpty())
    }

    @Test
    fun leavingDuringTheExportStopsIt() {
        // Built directly from a video_path intent, without going through the route.
        val screen = Robolectric.buildActivity(VideoEditActivity::class.java, Intent().putExtra("video_path", video)).setup()
        RealMedia.idleUntil { screen.get().onOptionsItemSelected(RoboMenuItem(R.id.export)) && screen.get().exportVideoDialog != null }
        screen.destroy()
        // A real-time wait, since the export does not run on the main looper; then queued
        // main-thread work runs, and still no production may be recorded.
        Thread.sleep(3000)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ProDatabase.queryAllPro().isEmpty())
    }

    @Test
    fun gifTakesTheSizeBarsPercentageAndSuggestedSizes() {
        val activity = open(toGif = true)
        val bar = activity.findViewById<RangeSeekBar>(R.id.rangeSeekBarDpi)
        // Opening presets 240 px of the 320 px video; a suggestion past the width is the whole video.
        assertEquals(75f, bar.leftValue, 0.01f)
        // The suggested size is taken from the view's tag.
        activity.gifSuggestDpiClick(android.view.View(activity).apply { tag = "480" })
        assertEquals(100f, bar.leftValue, 0.01f)
        // 50 % of the 320x240 video gives the 160x120 GIF checked below.
        bar.setProgress(50f)
        export(activity)
        val production = ProDatabase.queryAllPro().single()
        // Type 1, with a .gif file under JJ/gif.
        assertEquals(1, production.type)
        assertTrue(production.path.endsWith(".gif") && production.path.contains("/JJ/gif/"))
        assertEquals("160", RealMedia.probe(production.path, "stream=width"))
        assertEquals("120", RealMedia.probe(production.path, "stream=height"))
    }

    @Test
    fun extractImageShowsFramesAndTheWholeRange() {
        val activity = Robolectric.buildActivity(VideoExtractImageActivity::class.java,
            Intent().putExtra("video_path", video)).setup().get()
        RealMedia.idleUntil { activity.findViewById<LinearLayout>(R.id.imageWrapper).childCount > 0 }
        // Ten thumbnails, and no options menu items on this screen.
        assertEquals(10, activity.findViewById<LinearLayout>(R.id.imageWrapper).childCount)
        assertEquals(0, RoboMenu(activity).also { activity.onCreateOptionsMenu(it) }.size())
        val bar = activity.findViewById<RangeSeekBar>(R.id.rangeSeekBar)
        // The range starts at 0 and ends at the whole duration in milliseconds, within 1.
        assertEquals(0f, bar.leftValue)
        assertEquals(RealMedia.probe(video, "format=duration")!!.toDouble() * 1000, bar.rightValue.toDouble(), 1.0)
    }
}
