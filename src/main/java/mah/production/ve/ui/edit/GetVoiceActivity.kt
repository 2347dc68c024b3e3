package mah.production.ve.ui.edit

import mah.production.ve.R
import mah.production.ve.core.FFmpegCommand
import mah.production.ve.utils.FilesUtils

/** Writes the picked video's sound track to an .mp3. */
class GetVoiceActivity : VideoCommonEditActivity() {
	override fun titleRes() = R.string.title_get_voice

	override fun options() = FFmpegCommand.getVoice

	override fun genOutPath() = FilesUtils.genOutMp3FilePath()

	override val listed = false
}
