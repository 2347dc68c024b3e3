/*
 * Turns timeline handle progress into milliseconds of the video and stores it as the GIF range's
 * start or end. It then shows the range's length and pauses the player at the moved end.
 */
package app.video.editor.ui.helper

import android.widget.TextView
import mah.production.ve.R
import mah.production.ve.framework.utils.msToHourMinSec
import mah.production.ve.framework.widget.timeline.AXVideoTimelineView
import mah.production.ve.ui.edit.VideoGifActivity

/** Keeps the GIF screen's range (ms), its length shown and the paused player in step with the timeline. */
class TimelineListener(private val activity: VideoGifActivity) : AXVideoTimelineView.Listener {
    /**
     * Progress 0.25 of an 8000 ms video gives 2000 ms; with no video info the result is 0.
     */
    private fun ms(progress: Float) = progress * (activity.videoInfo?.duration ?: 0L)

    override fun onLeftProgressChanged(progress: Float) {
        activity.cropStart = ms(progress)
        moved(activity.cropStart)
    }

    override fun onRightProgressChanged(progress: Float) {
        activity.cropEnd = ms(progress)
        moved(activity.cropEnd)
    }

    private fun moved(positionMs: Float) {
        activity.findViewById<TextView>(R.id.movieCropDurationTextView).text =
            msToHourMinSec((activity.cropEnd - activity.cropStart).toLong(), true, true)
        activity.playerPlugin.player?.run {
            // The player is paused first, so the preview holds on the frame under the handle while
            // it is dragged.
            playWhenReady = false
            seekTo(positionMs.toLong())
        }
    }
}
