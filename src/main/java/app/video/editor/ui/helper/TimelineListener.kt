package app.video.editor.ui.helper

import android.widget.TextView
import mah.production.ve.R
import mah.production.ve.framework.utils.msToHourMinSec
import mah.production.ve.framework.widget.timeline.AXVideoTimelineView
import mah.production.ve.ui.edit.VideoGifActivity

/**
 * Keeps the GIF screen's range in step with its timeline: the range in milliseconds, its length
 * shown, and the paused player at the end that moved.
 */
class TimelineListener(private val activity: VideoGifActivity) : AXVideoTimelineView.Listener {
    override fun onLeftProgressChanged(progress: Float) {
        activity.cropStart = progress * (activity.videoInfo?.duration ?: 0L)
        moved(activity.cropStart)
    }

    override fun onRightProgressChanged(progress: Float) {
        activity.cropEnd = progress * (activity.videoInfo?.duration ?: 0L)
        moved(activity.cropEnd)
    }

    private fun moved(positionMs: Float) {
        activity.findViewById<TextView>(R.id.movieCropDurationTextView).text =
            msToHourMinSec((activity.cropEnd - activity.cropStart).toLong(), true, true)
        activity.playerPlugin.player?.run {
            playWhenReady = false
            seekTo(positionMs.toLong())
        }
    }
}
