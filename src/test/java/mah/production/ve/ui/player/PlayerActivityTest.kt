/*
 * Plays real media in the two player screens. PlayerActivity is opened by a view intent on a local
 * file. DashPlayerActivity is given an HLS playlist that a local HTTP server hands out for the
 * length of the test.
 */
package mah.production.ve.ui.player

import android.content.Intent
import android.net.Uri
import com.sun.net.httpserver.HttpServer
import mah.production.ve.R
import mah.production.ve.RealMedia
import mah.production.ve.RealMedia.idleUntil
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.*
import xyz.doikki.videoplayer.player.VideoView
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun aViewIntentPlaysTheVideoAndBackLeavesFullScreenThenCloses() {
        // Registering gives the shadowed MediaPlayer this path's duration, so playback can start.
        val video = RealMedia.makeVideo(tmp.newFile("clip.mp4")).also { RealMedia.register(it) }
        val controller = Robolectric.buildActivity(PlayerActivity::class.java,
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(video), "video/*")).setup()
        val activity = controller.get()
        assertEquals(video, activity.videoPath)
        val videoView = activity.findViewById<VideoView>(R.id.videoView)
        idleUntil { videoView.currentPlayState == VideoView.STATE_PLAYING }
        // The screen opens in full screen.
        assertTrue(videoView.isFullScreen)
        // Pausing the activity pauses the video, and resuming plays it again.
        controller.pause()
        assertEquals(VideoView.STATE_PAUSED, videoView.currentPlayState)
        controller.resume()
        assertEquals(VideoView.STATE_PLAYING, videoView.currentPlayState)

        // The first back only leaves full screen; the second finishes the activity.
        activity.onBackPressed()
        assertFalse(videoView.isFullScreen || activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dashPlayerPlaysTheHlsPlaylistOfItsExtra() {
        val dir = tmp.newFolder()
        // A 2-second stream cut into 1-second segments; a list size of 0 keeps every segment in
        // index.m3u8.
        RealMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=25",
            "-pix_fmt", "yuv420p", "-f", "hls", "-hls_time", "1", "-hls_list_size", "0", "${dir.path}/index.m3u8")
        // Port 0 lets the system pick a free port, read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val bytes = dir.resolve(exchange.requestURI.path.substringAfterLast('/')).readBytes()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            val activity = Robolectric.buildActivity(DashPlayerActivity::class.java,
                Intent().putExtra("video_path", "http://127.0.0.1:${server.address.port}/index.m3u8")).setup().get()
            val player = activity.player
            // Waiting on an error as well as a duration lets a failed load end the wait too.
            idleUntil { player.playerError != null || player.duration > 0 }
            assertEquals(null, player.playerError)
            // Two seconds of stream, within 100 ms.
            assertEquals(2000.0, player.duration.toDouble(), 100.0)
            assertTrue(player.playWhenReady)
        } finally {
            server.stop(0)
        }
    }
}
