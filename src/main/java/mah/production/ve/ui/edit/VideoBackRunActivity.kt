package mah.production.ve.ui.edit

import mah.production.ve.R
import mah.production.ve.core.FFmpegCommand

/** Writes the picked video played backwards. */
class VideoBackRunActivity : VideoCommonEditActivity() {
	override fun titleRes() = R.string.title_back_run

	override fun options() = FFmpegCommand.backRun
}
