/*
 * The chosen factor drives three things by index: the video timestamps, the audio tempo and the
 * expected length passed to the export.
 */
package mah.production.ve.ui.edit

import mah.production.ve.R
import mah.production.ve.core.VideoInfo

/** Plays the video faster or slower by the chosen factor, its sound with it. */
class VideoSpeedActivity : VideoToolActivity() {
    override val titleRes = R.string.title_video_speed

    override fun initView() {
        super.initView()
        setChoices(R.string.speed_factor, FACTORS.map { getString(R.string.speed_times, it.toString()) })
    }

    // atempo takes factors from 0.5 to 2, which covers every choice.
    override fun toolArgs(info: VideoInfo) =
        listOf("-filter:v", "setpts=PTS/${FACTORS[choice]}", "-filter:a", "atempo=${FACTORS[choice]}")

    /**
     * For example, a 6000 ms video at 1.5 gives 4000 ms, matching setpts=PTS/1.5.
     */
    override fun outDurationMs(info: VideoInfo) = (info.duration / FACTORS[choice]).toLong()

    companion object {
        private val FACTORS = listOf(0.5, 0.75, 1.25, 1.5, 2.0)
    }
}
