/*
 * Swaps the common edit screen's intent-read title and options for fixed ones, and replaces the
 * default video output path with FilesUtils' mp3 path.
 */
package mah.production.ve.ui.edit

import mah.production.ve.R
import mah.production.ve.core.FFmpegCommand
import mah.production.ve.core.VideoInfo
import mah.production.ve.utils.FilesUtils

/** Writes the picked video's sound track to an .mp3. */
class GetVoiceActivity : VideoCommonEditActivity() {
	override val titleRes = R.string.title_get_voice

	override fun toolArgs(info: VideoInfo) = FFmpegCommand.getVoice

	override fun genOutPath() = FilesUtils.genOutMp3FilePath()
}
