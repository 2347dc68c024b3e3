/*
 * Runs a free-form ffmpeg command through RxFFmpeg behind a progress dialog and shows below
 * whether it finished or what error it gave.
 */
package mah.production.ve.ui.edit

import android.os.Bundle
import android.widget.Toast
import com.google.android.exoplayer2.util.Log
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import kotlinx.android.synthetic.main.activity_ffmpeg_command.*
import mah.production.ve.R
import mah.production.ve.framework.BaseActivity
import mah.production.ve.ui.common.ExportVideoDialog

/** Runs the ffmpeg command typed (split at spaces; "ffmpeg" first is optional) and shows how it ended. */
class FFmpegCommandActivity : BaseActivity() {
	private var exportVideoDialog: ExportVideoDialog? = null
	private var subscriber: RxFFmpegSubscriber? = null

	override fun doOnCreate(savedInstanceState: Bundle?) {
		setContentView(R.layout.activity_ffmpeg_command)
	}

	override fun initView() {
		initActionBar(R.string.title_ffmpeg_command)
		runButton.setOnClickListener { runCommand() }
	}

	private fun runCommand() {
		// Splits on runs of whitespace, so "ffmpeg -i a.mp4 b.gif" and "-i a.mp4 b.gif" give the
		// same arguments.
		val c = commandEdit.text.split(Regex("\\s+")).filter { it.isNotEmpty() }.toMutableList()
		if (c.firstOrNull() == "ffmpeg") c.removeAt(0)
		if (c.isEmpty()) {
			Toast.makeText(this, R.string.ffmpeg_command_empty, Toast.LENGTH_SHORT).show()
			return
		}
		// Exactly one "ffmpeg" goes first, whether or not it was typed.
		c.add(0, "ffmpeg")
		Log.d(tag, "FFmpeg commands: ${c.joinToString(" ")}")
		resultText.text = ""
		// No size or frame is known here, so the dialog has no preview.
		exportVideoDialog = ExportVideoDialog(this).apply { show(0, 0, null) }
		subscriber = RxFFmpegInvoke.getInstance().runCommandRxJava(c.toTypedArray()).subscribeWith(object : RxFFmpegSubscriber() {
			override fun onFinish() {
				exportVideoDialog?.dismiss()
				resultText.setText(R.string.ffmpeg_command_finished)
			}

			override fun onProgress(progress: Int, progressTime: Long) {
				// The dialog clamps this value to the range 0 to 100.
				exportVideoDialog?.setProgress(progress.toDouble())
			}

			override fun onCancel() {}

			override fun onError(message: String) {
				exportVideoDialog?.dismiss()
				resultText.text = getString(R.string.export_failed, message)
			}
		})
	}

	override fun onDestroy() {
		super.onDestroy()
		// Ends the subscription and closes any open dialog along with the screen.
		subscriber?.dispose()
		exportVideoDialog?.dismiss()
	}
}
