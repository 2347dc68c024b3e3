/*
 * Checks the home screen end to end: the production list and last-export card, clearing, the
 * feedback, ad and settings entries, the tool entries and the package-name check. Productions are
 * real ffmpeg files under the JJ folder of external storage, each with a matching ProDatabase row.
 * Loading happens off the main thread, so most checks wait with idleUntil. Analytics events are
 * read back from the log tag that Answers writes.
 */
package mah.production.ve.ui.home

import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import mah.production.ve.R
import mah.production.ve.RealMedia
import mah.production.ve.RealMedia.idleUntil
import mah.production.ve.core.FFmpegCommand
import mah.production.ve.framework.secure.ValidateSign
import mah.production.ve.repository.db.ProDatabase
import mah.production.ve.repository.db.Production
import mah.production.ve.ui.edit.*
import mah.production.ve.ui.player.PlayerActivity
import mah.production.ve.ui.setting.AppreciationActivity
import mah.production.ve.ui.setting.SettingsActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dir = File(Environment.getExternalStorageDirectory(), "JJ")

    /**
     * Makes the clip under JJ/video, registers its media data and inserts its Production row, then
     * returns its absolute path.
     */
    private fun video(name: String) = RealMedia.makeVideo(File(dir, "video/$name"))
        .also { RealMedia.register(it); ProDatabase.insertPro(Production(it)) }

    private val MainActivity.card get() = findViewById<View>(R.id.lastGenVideoWrapper)
    private val MainActivity.list get() = findViewById<RecyclerView>(R.id.exportRecyclerView)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Takes the next intent the activity started, checks that it targets cls and builds that
     * screen from it. Each call uses up one intent, so calls follow the start order.
     */
    private fun <T : Activity> Activity.next(cls: Class<T>): T = shadowOf(this).nextStartedActivity.let {
        assertEquals(cls.name, it.component!!.className)
        Robolectric.buildActivity(cls, it).setup().get()
    }

    @Test
    fun productionsShowAndATapOnAVideoOpensThePlayer() {
        val gif = File(dir, "gif/a.gif").apply { parentFile!!.mkdirs() }
        // A 0.3-second, 160x120 GIF at 10 frames a second, so 3 frames.
        RealMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=0.3:size=160x120:rate=10", gif.path)
        ProDatabase.insertPro(Production(gif.path, 1))
        val video = video("b.mp4")
        val home = Robolectric.setupActivity(MainActivity::class.java)
        idleUntil { home.list.adapter!!.itemCount == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame: the list lays its items out
        assertEquals(View.VISIBLE, home.card.visibility)
        val images = (0..1).map { home.list.getChildAt(it).findViewById<ImageView>(R.id.imageView) }
        // The first thumbnail has height 240 from makeVideo's default 320x240, and the second has
        // width 160 from the GIF. So the video, though inserted later, is listed first.
        assertEquals(240, (images[0].drawable as BitmapDrawable).bitmap.height)
        assertEquals(160, images[1].drawable.intrinsicWidth)

        (images[0].parent as View).performClick()
        val view = shadowOf(home).nextStartedActivity
        // A tap on the video row starts a generic view intent for the file's path, not a named
        // screen.
        assertEquals(listOf(Intent.ACTION_VIEW, "video/*", video), listOf(view.action, view.type, view.dataString))
        // setPackage narrows resolution to this app, which must answer with PlayerActivity.
        assertEquals(PlayerActivity::class.java.name, app.packageManager.resolveActivity(view.setPackage(app.packageName), 0)!!.activityInfo.name)
    }

    @Test
    fun anEmptyListHidesTheCardAndClearEmptiesIt() {
        val first = video("c.mp4")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = controller.get()
        // The reloads below rely on the screen reading its productions again when it resumes.
        val reload = { controller.pause().resume() }
        idleUntil { home.card.visibility == View.VISIBLE }
        // Once its file is gone the production is no longer shown, leaving the card hidden and the
        // list empty.
        File(first).delete()
        reload()
        idleUntil { home.card.visibility == View.GONE }
        assertEquals(0, home.list.adapter!!.itemCount)

        val export = video("e.mp4")
        reload()
        idleUntil { home.card.visibility == View.VISIBLE }
        home.click(R.id.clearExport)
        idleUntil { home.card.visibility == View.GONE }
        assertEquals(0, home.list.adapter!!.itemCount)
        assertFalse(File(export).exists())
        assertTrue(ProDatabase.queryAllPro().isEmpty())
    }

    @Test
    fun feedbackAdCardAndSettingsAppreciationSave() {
        val home = Robolectric.setupActivity(MainActivity::class.java)
        home.click(R.id.feedbackTv)
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        // The feedback entry copies the string qq_flock_number to the clipboard.
        assertEquals(app.getString(R.string.qq_flock_number), clip)
        home.click(R.id.adWrapper)
        // Answers logs an event as its name followed by its attribute map, so this is the ad event
        // with its screen_name.
        assertEquals("ad {screen_name=main_activity}", ShadowLog.getLogsForTag("Answers").last().msg)

        home.click(R.id.settings)
        val settings = home.next(SettingsActivity::class.java)
        settings.click(R.id.appreciationItem)
        val save = settings.next(AppreciationActivity::class.java).findViewById<View>(R.id.save)
        // The gallery can't take the image: no new toast.
        shadowOf(app.contentResolver).registerOutputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)) { error("full") }
        // The supplier throws for the image Uri with id 1, so this save's write fails and the
        // count stays at one.
        save.performClick()
        assertEquals(1, ShadowToast.shownToastCount())
        // The second save inserts a new row whose Uri no longer matches the throwing supplier, so
        // the write succeeds and the success toast shows.
        save.performClick()
        val insert = shadowOf(app.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("jj_wx_zanshang.png", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals(app.getString(R.string.save_qr_code_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eachToolEntryStartsItsScreenThroughRouteActivity() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = Robolectric.setupActivity(MainActivity::class.java)
        // The GIF entry opens the edit screen just as the editing entry does. Splice carries no
        // target class, so its extra reads back as null.
        val entries = mapOf(R.id.filmEditingWrapper to VideoEditActivity::class.java, R.id.filmCropWrapper to VideoCropActivity::class.java,
            R.id.filmToGifWrapper to VideoEditActivity::class.java, R.id.getVoiceTv to GetVoiceActivity::class.java,
            R.id.videoRotateImage to VideoRotateActivity::class.java, R.id.backRunTv to VideoBackRunActivity::class.java,
            R.id.videoSpeedImage to VideoSpeedActivity::class.java, R.id.videoDpiTv to VideoDpiActivity::class.java,
            R.id.filmSpliceWrapper to null, R.id.videoDeleteVoiceImage to VideoCommonEditActivity::class.java)
        for ((id, screen) in entries) {
            home.click(id)
            val route = shadowOf(home).nextStartedActivity
            assertEquals(RouteActivity::class.java.name, route.component!!.className)
            assertEquals(screen, route.getSerializableExtra("target_class"))
        }
        home.click(R.id.ffmpegImage)
        assertEquals(FFmpegCommandActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // mapOf keeps insertion order, so the clicks and their logged event names line up; the
        // event name is the text before the first space, and the tenth entry logs extract_image.
        assertEquals(listOf("edit", "crop", "gif", "voice", "rotate", "back_run", "speed", "dpi", "splice", "extract_image", "ffmpeg"),
            ShadowLog.getLogsForTag("Answers").map { it.msg.substringBefore(' ') })

        home.click(R.id.videoDeleteVoiceTv)
        val route = shadowOf(home).nextStartedActivity
        // The delete-voice text entry's route intent carries a title resource and FFmpegCommand's
        // deleteVoice argument list.
        assertEquals(R.string.video_delete_voice, route.getIntExtra("title_res", 0))
        assertEquals(FFmpegCommand.deleteVoice, route.getStringArrayListExtra("ffmpeg_command"))
    }

    @Test
    fun aForeignPackageFailsValidateSign() {
        // The check passes for the real package first, so the throw below comes from the changed
        // name alone.
        ValidateSign.checkPackageName()
        // The running app's package record, as a repackaged copy would have it.
        ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(app.baseContext, "mPackageInfo"), "mPackageName", "com.example.copy")
        assertThrows(SecurityException::class.java) { ValidateSign.checkPackageName() }
    }
}
