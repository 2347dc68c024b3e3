/*
 * Drives the app's video tool screens under Robolectric against real files. Each test makes a clip
 * with RealMedia, opens a tool screen through the route picker, sets its controls and exports. The
 * export helper then hands back what ffprobe reads from the written file, so every assertion is
 * about the real encoded result.
 */
package mah.production.ve.ui.edit

import android.app.Activity
import android.view.View
import android.widget.RadioGroup
import com.jaygoo.widget.RangeSeekBar
import mah.production.ve.R
import mah.production.ve.RealMedia
import mah.production.ve.pickThroughRoute
import mah.production.ve.repository.db.ProDatabase
import mah.production.ve.ui.common.BaseVideoActivity
import mah.production.ve.ui.home.RouteActivity
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoToolsTest {
    @get:Rule
    val tmp = TemporaryFolder()


    /**
     * Registering right after making the clip lets the shadowed retriever and player answer for
     * this path before any screen reads it.
     */
    private fun video(name: String, seconds: Double, size: String) =
        RealMedia.makeVideo(File(tmp.root, name), seconds, size).also { RealMedia.register(it) }

    /** Opens the screen RouteActivity starts after the pick. */
    private fun <T : BaseVideoActivity> open(screen: Class<T>, paths: List<String>, type: Int = RouteActivity.ACTION_VIDEO_EDIT): T {
        // A target class is passed only for the edit action; for splice null goes in, and the
        // check below then shows the route alone chose the screen.
        val started = pickThroughRoute(paths, type, if (type == RouteActivity.ACTION_VIDEO_EDIT) screen else null)
        assertEquals(screen.name, started.component!!.className)
        // setup runs the screen to resumed, then waits until its progress bar is gone, that is
        // until loading has ended, for at most RealMedia's 60 seconds.
        return Robolectric.buildActivity(screen, started).setup().get().also { screenActivity ->
            RealMedia.idleUntil { screenActivity.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        }
    }

    /** Exports from the toolbar and returns ffprobe's width, height and duration of the result. */
    private fun export(activity: BaseVideoActivity): List<String?> {
        shadowOf(activity).clickMenuItem(R.id.export)
        // production stays null until the export finishes, so this waits on the real encode.
        RealMedia.idleUntil { activity.production != null }
        val path = activity.production!!.path
        assertTrue(ProDatabase.queryAllPro().any { it.path == path })
        // Width, height and duration in that order, each null where ffprobe has no value; callers
        // use take(2) for the size and index 2 for the duration.
        return listOf(RealMedia.probe(path, "stream=width"), RealMedia.probe(path, "stream=height"), RealMedia.probe(path, "format=duration"))
    }

    /**
     * In these tests child 1 of the DPI screen turns 320x240 into 480x360, and child 4 of the
     * speed screen turns 2 seconds into 1.
     */
    private fun choose(activity: Activity, index: Int) =
        activity.findViewById<RadioGroup>(R.id.choiceGroup).getChildAt(index).performClick()

    @Test
    fun cropAndDpiExportTheChosenSize() {
        val path = video("a.mp4", 1.0, "320x240")
        val crop = open(VideoCropActivity::class.java, listOf(path))
        // Spans of 161 and 119 on the two bars are expected to export as 160 by 120.
        crop.findViewById<RangeSeekBar>(R.id.cropXBar).setProgress(40f, 201f)
        crop.findViewById<RangeSeekBar>(R.id.cropYBar).setProgress(21f, 140f)
        assertEquals(listOf("160", "120"), export(crop).take(2))
        val dpi = open(VideoDpiActivity::class.java, listOf(path))
        choose(dpi, 1)
        assertEquals(listOf("480", "360"), export(dpi).take(2))
    }

    @Test
    fun rotateSwapsSidesAndSpeedDividesDuration() {
        val path = video("a.mp4", 2.0, "320x240")
        assertEquals(listOf("240", "320"), export(open(VideoRotateActivity::class.java, listOf(path))).take(2))
        val speed = open(VideoSpeedActivity::class.java, listOf(path))
        choose(speed, 4)
        assertEquals(1.0, export(speed)[2]!!.toDouble(), 0.1)
    }

    @Test
    fun spliceJoinsClipsInTheOrderShownAfterADrag() {
        val big = video("big.mp4", 1.0, "320x240")
        val small = video("small.mp4", 2.0, "160x120")
        val splice = open(VideoSpliceActivity::class.java, listOf(big, small), RouteActivity.ACTION_VIDEO_SPLICE)
        splice.adapter.onMoveItem(1, 0)
        splice.adapter.onItemDragFinished(1, 0, true)
        assertEquals(listOf(small, big), splice.adapter.videos.map { it.videoPath })
        // The first clip shown sets the size.
        val (w, h, duration) = export(splice)
        assertEquals(listOf("160", "120"), listOf(w, h))
        // 2 seconds of the small clip plus 1 of the big one gives the 3 expected.
        assertEquals(3.0, duration!!.toDouble(), 0.15)
    }
}
