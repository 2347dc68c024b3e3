/*
 * Swaps the common edit screen's intent-read title and options for fixed ones; the output keeps
 * the default video path.
 */
package mah.production.ve.ui.edit

import mah.production.ve.R
import mah.production.ve.core.FFmpegCommand
import mah.production.ve.core.VideoInfo

/** Writes the picked video played backwards. */
class VideoBackRunActivity : VideoCommonEditActivity() {
	override val titleRes = R.string.title_back_run

	override fun toolArgs(info: VideoInfo) = FFmpegCommand.backRun
}
