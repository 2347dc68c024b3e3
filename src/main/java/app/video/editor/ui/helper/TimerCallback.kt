package app.video.editor.ui.helper

import io.reactivex.functions.Consumer
import mah.production.ve.ui.edit.VideoGifActivity

/** Each tick of the GIF screen's timer: playback outside the range goes back to its start, so the preview loops as the GIF will. */
class TimerCallback(private val activity: VideoGifActivity) : Consumer<Long> {
    override fun accept(tick: Long) {
        val player = activity.playerPlugin.player ?: return
        val position = player.currentPosition
        if (player.playWhenReady && activity.cropEnd > 0 && (position < activity.cropStart.toLong() || position >= activity.cropEnd.toLong())) {
            player.seekTo(activity.cropStart.toLong())
        }
    }
}
