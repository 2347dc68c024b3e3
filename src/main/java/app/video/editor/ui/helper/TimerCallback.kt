/*
 * Checks the player on every timer tick and rewinds it into the chosen range.
 */
package app.video.editor.ui.helper

import io.reactivex.functions.Consumer
import mah.production.ve.ui.edit.VideoGifActivity

/** A tick of the GIF screen's timer: playback outside the range goes back to its start, so the preview loops as the GIF will. */
class TimerCallback(private val activity: VideoGifActivity) : Consumer<Long> {
    override fun accept(tick: Long) {
        val player = activity.playerPlugin.player ?: return
        val start = activity.cropStart.toLong()
        // This runs only while playing and once an end is set. With start 2000 and end 5000,
        // position 5000 seeks back to 2000.
        if (player.playWhenReady && activity.cropEnd > 0 && (player.currentPosition !in start until activity.cropEnd.toLong())) {
            player.seekTo(start)
        }
    }
}
