/*
 * The three choices map by index to filters, so DEGREES and FILTERS must keep the same order and
 * length.
 */
package mah.production.ve.ui.edit

import mah.production.ve.R
import mah.production.ve.core.VideoInfo

/** Turns the video clockwise by the chosen quarter turns. */
class VideoRotateActivity : VideoToolActivity() {
    override val titleRes = R.string.title_video_rotate

    override fun initView() {
        super.initView()
        setChoices(R.string.rotate_clockwise, DEGREES.map { getString(R.string.rotate_degrees, it) })
    }

    override fun toolArgs(info: VideoInfo) = listOf("-vf", FILTERS[choice])

    companion object {
        private val DEGREES = listOf(90, 180, 270)
        // transpose=1 is a quarter turn clockwise and 2 is counterclockwise, so two 1s make 180
        // and one 2 gives 270 clockwise.
        private val FILTERS = listOf("transpose=1", "transpose=1,transpose=1", "transpose=2")
    }
}
