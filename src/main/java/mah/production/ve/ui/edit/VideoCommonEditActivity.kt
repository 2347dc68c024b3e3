/*
 * The generic tool screen. Its title and its options both come from the launching intent, so one
 * class serves any single-command edit.
 */
package mah.production.ve.ui.edit

import mah.production.ve.R
import mah.production.ve.core.VideoInfo

/** Runs `ffmpeg -i video_path OPTIONS OUT` with the "ffmpeg_command" options, titled "title_res". */
open class VideoCommonEditActivity : VideoToolActivity() {
	override val titleRes: Int
		get() = intent.getIntExtra("title_res", R.string.app_name)

	/**
	 * With no "ffmpeg_command" extra there are no options, and the command only re-encodes the
	 * input to the output.
	 */
	override fun toolArgs(info: VideoInfo): List<String> = intent.getStringArrayListExtra("ffmpeg_command").orEmpty()
}
