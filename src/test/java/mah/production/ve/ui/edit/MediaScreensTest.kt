/*
 * Runs media screens end to end under Robolectric on real files. ffmpeg, called through RealMedia,
 * makes the inputs in emulated external storage, and ffprobe checks the outputs. The add-voice
 * tests take the audio choice through RouteActivity and an injected picker result by hand. The
 * splice test follows its export into the big image screen. The subtitle test checks that menu
 * edits reach both the shown TextView and SubtitleManager.
 */
package mah.production.ve.ui.edit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.activity_image_splice.*
import kotlinx.android.synthetic.main.activity_video_add_voice.*
import mah.production.ve.R
import mah.production.ve.RealMedia
import mah.production.ve.repository.db.ProDatabase
import mah.production.ve.ui.common.BigImageViewActivity
import mah.production.ve.ui.edit.image.ImageSpliceActivity
import mah.production.ve.ui.home.RouteActivity
import video.edit.app.feature.subtitle.SubtitleManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Add voice, image splice -> big image view, subtitles; on files made with ffmpeg. */
@RunWith(RobolectricTestRunner::class)
class MediaScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dir = Environment.getExternalStorageDirectory()

    /**
     * Writes one lavfi-generated file to out, overwriting it, and returns the path; input holds
     * the source spec plus any output options, which come before the path.
     */
    private fun ffmpeg(out: File, vararg input: String) =
        out.also { RealMedia.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", *input, it.path) }.path

    private fun addVoice(sound: Boolean): VideoAddVoiceActivity {
        val video = RealMedia.makeVideo(File(dir, "in.mp4"), sound = sound)
        RealMedia.register(video)
        val intent = Intent(app, VideoAddVoiceActivity::class.java).putExtra("video_path", video)
        return Robolectric.buildActivity(VideoAddVoiceActivity::class.java, intent).setup().get()
    }

    /** The add-voice button asks RouteActivity (action 4), whose picker answers with an mp3. */
    private fun pickAudio(activity: VideoAddVoiceActivity) {
        // A 3 s tone at 880 Hz; mkdirs runs first because ffmpeg does not create the Music folder.
        val mp3 = ffmpeg(File(dir, "Music/sine.mp3").apply { parentFile!!.mkdirs() }, "sine=frequency=880:duration=3")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.addVoice.performClick()
        // The screen starts RouteActivity for a result. Its intent is used to build the route
        // screen, and later to match the result back to the screen.
        val toRoute = shadowOf(activity).nextStartedActivityForResult
        val route = Robolectric.buildActivity(RouteActivity::class.java, toRoute.intent).setup().get()
        val toPicker = shadowOf(route).nextStartedActivityForResult
        // The picker never runs; its result is injected as if it had returned the mp3.
        shadowOf(route).receiveResult(toPicker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, arrayListOf(mp3)))
        assertTrue(route.isFinishing)
        // Hands the route's own result code and data back to the screen, as the system would when
        // the route finishes.
        shadowOf(activity).receiveResult(toRoute.intent, shadowOf(route).resultCode, shadowOf(route).resultIntent)
        assertEquals("sine.mp3", activity.audioFileName.text.toString())
    }

    private fun export(activity: VideoAddVoiceActivity): String {
        // Keeps clicking export until the click is handled and exportVideoDialog is set.
        RealMedia.idleUntil { shadowOf(activity).clickMenuItem(R.id.export) && activity.exportVideoDialog != null }
        RealMedia.idleUntil { activity.production != null }
        val out = activity.production!!.path
        // Outputs go to JJ-Video under the public Movies directory and are recorded in
        // ProDatabase.
        assertTrue(out.startsWith(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "JJ-Video").path))
        assertTrue(ProDatabase.queryAllPro().any { it.path == out })
        return out
    }

    /**
     * One line per audio stream, holding its channel count; blank lines are dropped, so a file
     * with no audio gives an empty list.
     */
    private fun audioChannels(path: String) = String(RealMedia.run("ffprobe", "-v", "error", "-select_streams", "a",
        "-show_entries", "stream=channels", "-of", "csv=p=0", path)).lines().filter { it.isNotBlank() }

    @Test
    fun addVoiceGivesSilentVideoTheSound() {
        val activity = addVoice(sound = false)
        pickAudio(activity)
        val out = export(activity)
        // One mono stream: the silent video took the tone's single channel, and the video stream
        // is still h264.
        assertEquals(listOf("1"), audioChannels(out))
        assertEquals("h264", RealMedia.probe(out, "stream=codec_name"))
    }

    @Test
    fun addVoiceNeedsAudioAndMixesWithTheSound() {
        val activity = addVoice(sound = true)
        // With no audio picked, export only shows a toast and opens no dialog.
        shadowOf(activity).clickMenuItem(R.id.export)
        assertEquals(app.getString(R.string.please_select_audio_file), ShadowToast.getTextOfLatestToast())
        assertNull(activity.exportVideoDialog)
        pickAudio(activity)
        // Unchecked so the source sound is kept and mixed in rather than replaced.
        activity.replaceSourceAudio.isChecked = false
        // amerge: the source's mono sound and the mono mp3 become one two-channel stream.
        assertEquals(listOf("2"), audioChannels(export(activity)))
    }

    @Test
    fun spliceStacksVisibleStripsAndShowsTheImage() {
        // Three squares of 480, 240 and 160 px a side, in red, lime and blue; lime is pure green,
        // matching Color.GREEN.
        val paths = listOf("red" to 480, "lime" to 240, "blue" to 160).map { (c, h) -> ffmpeg(File(dir, "$c.png"), "color=c=$c:s=${h}x$h", "-frames:v", "1") }
        val intent = Intent(app, ImageSpliceActivity::class.java).putStringArrayListExtra("image_path", ArrayList(paths))
        val activity = Robolectric.buildActivity(ImageSpliceActivity::class.java, intent).setup().get()
        // Waits until all three strips exist and the 160 px image is shown 320 px high, which
        // means each strip is drawn at the same 320 px width.
        RealMedia.idleUntil { activity.imageWrapper.childCount == 3 && activity.imageWrapper.getChildAt(2).height == 320 }
        // A quarter of the first image's 320 px on screen, less 10: 70 px, 105 of its 480.
        activity.less.performClick()
        shadowOf(activity).clickMenuItem(R.id.export)
        RealMedia.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val show = shadowOf(activity).nextStartedActivity
        val out = show.getStringExtra("image_path")!!
        val image = BitmapFactory.decodeFile(out)
        // The first image whole at 480, plus 105 for each of the two shortened strips, as worked
        // out above.
        assertEquals(480 + 105 + 105, image.height)
        // Samples the middle of each band: 240 in 0..480, 530 in 480..585, 640 in 585..690.
        assertEquals(listOf(Color.RED, Color.GREEN, Color.BLUE), listOf(240, 530, 640).map {
            val c = image.getPixel(160, it)
            // Rounds each channel to 0 or 255, since c / 128 is 0 below 128 and 1 from there up,
            // so small encoding shifts still compare equal.
            Color.rgb(Color.red(c) / 128 * 255, Color.green(c) / 128 * 255, Color.blue(c) / 128 * 255)
        })
        // The saved record has type 2, while the cut and GIF tests elsewhere expect 0 and 1.
        assertTrue(ProDatabase.queryAllPro().any { it.path == out && it.type == 2 })
        assertTrue(activity.isFinishing)

        // Opens the big image screen with the exact intent the splice screen started.
        val big = Robolectric.buildActivity(BigImageViewActivity::class.java, show).setup().get()
        val bigImage = big.findViewById<ViewGroup>(R.id.mBigImage)
        RealMedia.idleUntil { (bigImage.getChildAt(0) as ImageView).drawable != null }
        // The large-image container is shown and the plain ImageView is hidden.
        assertEquals(View.VISIBLE, bigImage.visibility)
        assertEquals(View.GONE, big.findViewById<View>(R.id.imageView).visibility)
    }

    @Test
    fun subtitleMenuEditsTheSubtitleOnScreen() {
        val video = RealMedia.makeVideo(File(dir, "in.mp4"))
        RealMedia.register(video)
        val intent = Intent(app, VideoSubtitleActivity::class.java).putExtra("video_path", video)
        val activity = Robolectric.buildActivity(VideoSubtitleActivity::class.java, intent).setup().get()
        // Ten frame thumbnails mean the screen has finished loading.
        RealMedia.idleUntil { activity.findViewById<ViewGroup>(R.id.imageWrapper).childCount == 10 }
        // Only the subtitle tab is shown on this screen, and it has no options menu items.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(R.id.dpi, R.id.frame, R.id.subtitle).map { activity.findViewById<View>(it).visibility })
        assertEquals(0, RoboMenu(activity).also { activity.onCreateOptionsMenu(it) }.size())
        activity.findViewById<EditText>(R.id.subtitleEdit).setText("Hello")
        // Child 1 is the second swatch, subtitle_yellow in COLORS order.
        activity.findViewById<ViewGroup>(R.id.subtitleColors).getChildAt(1).performClick()
        val text = activity.findViewById<TextView>(R.id.subtitleText)
        val yellow = app.getColor(R.color.subtitle_yellow)
        assertEquals("Hello", text.text.toString())
        assertEquals(yellow, text.currentTextColor)
        // single both finds the entry bound to this TextView and fails if there is none or more
        // than one.
        val kept = SubtitleManager.subtitles.values.single { it.textView === text }
        assertEquals("Hello", kept.text)
        // The manager stores #RRGGBB: alpha is masked off and the rest is printed as six
        // upper-case hex digits.
        assertEquals("#%06X".format(yellow and 0xFFFFFF), kept.color)
    }
}
