/*
 * Once the video's info arrives, each short side becomes a full even size with the video's shape
 * and is listed as a choice. toolArgs scales to the checked size and sets square pixels.
 */
package mah.production.ve.ui.edit

import mah.production.ve.R
import mah.production.ve.core.VideoInfo

/** Scales the video to the chosen resolution, named by its shorter side, keeping its shape. */
class VideoDpiActivity : VideoToolActivity() {
    override val titleRes = R.string.title_video_dpi
    private var sizes = emptyList<Pair<Int, Int>>()

    override fun onVideoInfo(info: VideoInfo) {
        // Sizes are even, as the encoder needs; e.g. 360 for a 320x240 video is 480x360.
        sizes = SHORT_SIDES.map {
            // The long side is computed in integer math, truncated, then made even. A square video
            // counts as landscape.
            if (info.width >= info.height) Pair(it * info.width / info.height / 2 * 2, it)
            else Pair(it, it * info.height / info.width / 2 * 2)
        }
        setChoices(R.string.dpi_size, sizes.map { getString(R.string.dpi_wh, it.first, it.second) })
    }

    override fun toolArgs(info: VideoInfo) = listOf("-vf", "scale=${sizes[choice].first}:${sizes[choice].second},setsar=1")

    companion object {
        private val SHORT_SIDES = listOf(240, 360, 480, 720, 1080)
    }
}
