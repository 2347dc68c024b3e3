package mah.production.ve.ui.player

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.sun.net.httpserver.HttpServer
import mah.production.ve.R
import mah.production.ve.RealMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import xyz.doikki.videoplayer.player.VideoView
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun aViewIntentPlaysTheVideoAndBackLeavesFullScreenThenCloses() {
        val video = RealMedia.makeVideo(tmp.newFile("clip.mp4"))
        RealMedia.register(video)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(video), "video/*")
        val app = RuntimeEnvironment.getApplication()
        val taker = app.packageManager.resolveActivity(Intent(intent).setPackage(app.packageName), 0)
        assertEquals(PlayerActivity::class.java.name, taker!!.activityInfo.name)

        val controller = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        val activity = controller.get()
        assertEquals(video, activity.videoPath)
        val videoView = activity.findViewById<VideoView>(R.id.videoView)
        idleUntil { videoView.currentPlayState == VideoView.STATE_PLAYING }
        assertTrue(videoView.isFullScreen)

        controller.pause()
        assertEquals(VideoView.STATE_PAUSED, videoView.currentPlayState)
        controller.resume()
        assertEquals(VideoView.STATE_PLAYING, videoView.currentPlayState)

        activity.onBackPressed()
        assertFalse(videoView.isFullScreen)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dashPlayerPlaysTheHlsPlaylistOfItsExtra() {
        val dir = tmp.newFolder("hls")
        RealMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=25",
            "-pix_fmt", "yuv420p", "-c:v", "libx264", "-f", "hls", "-hls_time", "1", "-hls_list_size", "0",
            "${dir.path}/index.m3u8")
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val bytes = dir.resolve(exchange.requestURI.path.substringAfterLast('/')).readBytes()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/index.m3u8"
            val activity = Robolectric.buildActivity(DashPlayerActivity::class.java,
                Intent().putExtra("video_path", url)).setup().get()
            val player = activity.player
            assertSame(player, activity.findViewById<PlayerView>(R.id.simpleExoPlayerView).player)
            idleUntil { player.playerError != null || player.duration > 0 }
            assertEquals(null, player.playerError)
            assertEquals(2000.0, player.duration.toDouble(), 100.0)
            assertTrue(player.playWhenReady && player.playbackState != Player.STATE_IDLE)
        } finally {
            server.stop(0)
        }
    }
}
