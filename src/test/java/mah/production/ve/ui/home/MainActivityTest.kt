package mah.production.ve.ui.home

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zhihu.matisse.Matisse
import mah.production.ve.R
import mah.production.ve.RealMedia
import mah.production.ve.core.FFmpegCommand
import mah.production.ve.repository.db.ProDatabase
import mah.production.ve.repository.db.Production
import mah.production.ve.ui.edit.*
import mah.production.ve.ui.player.PlayerActivity
import mah.production.ve.ui.setting.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dir = File(Environment.getExternalStorageDirectory(), "JJ")

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun video(name: String) = RealMedia.makeVideo(File(dir, "video/$name"))
        .also { RealMedia.register(it); ProDatabase.insertPro(Production(it)) }

    private val MainActivity.card get() = findViewById<View>(R.id.lastGenVideoWrapper)
    private val MainActivity.list get() = findViewById<RecyclerView>(R.id.exportRecyclerView)

    @Test
    fun productionsShowAndATapOnAVideoOpensThePlayer() {
        val gif = File(dir, "gif/a.gif").apply { parentFile!!.mkdirs() }
        RealMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=0.3:size=160x120:rate=10", gif.path)
        ProDatabase.insertPro(Production(gif.path, 1))
        val video = video("b.mp4")
        val home = Robolectric.setupActivity(MainActivity::class.java)
        idleUntil { home.list.childCount == 2 }
        assertEquals(View.VISIBLE, home.card.visibility)
        val images = (0..1).map { home.list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<ImageView>(R.id.imageView) }
        assertEquals(240, (images[0].drawable as BitmapDrawable).bitmap.height)
        assertEquals(160, images[1].drawable.intrinsicWidth)

        (images[0].parent as View).performClick()
        val view = shadowOf(home).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "video/*", video), listOf(view.action, view.type, view.dataString))
        val taker = app.packageManager.resolveActivity(view.setPackage(app.packageName), 0)!!
        assertEquals(PlayerActivity::class.java.name, taker.activityInfo.name)
    }

    @Test
    fun clearDeletesTheExportsAndHidesTheCard() {
        val video = video("c.mp4")
        val home = Robolectric.setupActivity(MainActivity::class.java)
        idleUntil { home.card.visibility == View.VISIBLE }
        home.findViewById<View>(R.id.clearExport).performClick()
        idleUntil { home.card.visibility == View.GONE }
        assertEquals(0, home.list.adapter!!.itemCount)
        assertFalse(File(video).exists())
        assertTrue(ProDatabase.queryAllPro().isEmpty())
    }

    @Test
    fun anEmptyListHidesTheCard() {
        val video = video("d.mp4")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = controller.get()
        idleUntil { home.card.visibility == View.VISIBLE }
        File(video).delete()
        controller.pause().resume()
        idleUntil { home.card.visibility == View.GONE }
        assertEquals(0, home.list.adapter!!.itemCount)
    }

    @Test
    fun feedbackSettingsAndAdCard() {
        val home = Robolectric.setupActivity(MainActivity::class.java)
        home.findViewById<View>(R.id.feedbackTv).performClick()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertEquals(app.getString(R.string.qq_flock_number), clip)
        home.findViewById<View>(R.id.settings).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.adWrapper).performClick()
        assertEquals("ad {screen_name=main_activity}", ShadowLog.getLogsForTag("Answers").last().msg)
    }

    @Test
    fun eachToolEntryStartsItsScreenThroughRouteActivity() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = Robolectric.setupActivity(MainActivity::class.java)
        val entries = listOf(R.id.filmEditingWrapper to VideoEditActivity::class.java, R.id.filmCropWrapper to VideoCropActivity::class.java,
            R.id.filmToGifWrapper to VideoEditActivity::class.java, R.id.getVoiceTv to GetVoiceActivity::class.java,
            R.id.videoRotateImage to VideoRotateActivity::class.java, R.id.backRunTv to VideoBackRunActivity::class.java,
            R.id.videoSpeedImage to VideoSpeedActivity::class.java, R.id.videoDpiTv to VideoDpiActivity::class.java,
            R.id.filmSpliceWrapper to null, R.id.videoDeleteVoiceImage to VideoCommonEditActivity::class.java)
        for ((id, screen) in entries) {
            home.findViewById<View>(id).performClick()
            val route = shadowOf(home).nextStartedActivity
            assertEquals(RouteActivity::class.java.name, route.component!!.className)
            assertEquals(screen, route.getSerializableExtra("target_class"))
        }
        home.findViewById<View>(R.id.ffmpegImage).performClick()
        assertEquals(FFmpegCommandActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertEquals(listOf("edit", "crop", "gif", "voice", "rotate", "back_run", "speed", "dpi", "splice", "extract_image", "ffmpeg"),
            ShadowLog.getLogsForTag("Answers").map { it.msg.substringBefore(' ') })

        // Delete voice, all the way: the pick reaches its screen with the entry's command.
        home.findViewById<View>(R.id.videoDeleteVoiceTv).performClick()
        val route = Robolectric.buildActivity(RouteActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val picked = RealMedia.makeVideo(File(Environment.getExternalStorageDirectory(), "pick.mp4"))
        shadowOf(route).receiveResult(shadowOf(route).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, arrayListOf(picked)))
        val screen = shadowOf(route).nextStartedActivity
        assertEquals(VideoCommonEditActivity::class.java.name, screen.component!!.className)
        assertEquals(picked, screen.getStringExtra("video_path"))
        assertEquals(FFmpegCommand.deleteVoice, screen.getStringArrayListExtra("ffmpeg_command"))
    }
}
