package mah.production.ve.ui.edit

import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.exoplayer2.util.Log

import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import kotlinx.android.synthetic.main.activity_video_common_edit.*

import mah.production.ve.R
import mah.production.ve.core.VideoInfo
import mah.production.ve.framework.plugin.BasePlugin
import mah.production.ve.framework.utils.AlbumUtils
import mah.production.ve.plugin.VideoPlayerPlugin
import mah.production.ve.repository.db.ProDatabase
import mah.production.ve.repository.db.Production
import mah.production.ve.ui.common.BaseVideoActivity
import mah.production.ve.ui.common.BaseVideoEditModel
import mah.production.ve.ui.common.ExportVideoDialog
import mah.production.ve.utils.FilesUtils

/**
 * Plays the picked "video_path"; export runs `ffmpeg -i video_path OPTIONS OUT` with the
 * "ffmpeg_command" options, under the "title_res" title. Tools of one ffmpeg step extend it.
 */
open class VideoCommonEditActivity : BaseVideoActivity() {
	private val playerPlugin = VideoPlayerPlugin()
	protected lateinit var videoPath: String
	private var videoInfo: VideoInfo? = null
	private var subscriber: RxFFmpegSubscriber? = null
	private lateinit var viewModel: BaseVideoEditModel

	override fun initPlugins(): List<BasePlugin> = arrayListOf(playerPlugin)

	open fun titleRes(): Int = intent.getIntExtra("title_res", R.string.app_name)

	open fun options(): List<String> = intent.getStringArrayListExtra("ffmpeg_command").orEmpty()

	open fun genOutPath(): String = FilesUtils.genOutVideoFilePath()

	/** The home list shows exports by their frames, so only videos get a Production row. */
	open val listed = true

	override fun doOnCreate(savedInstanceState: Bundle?) {
		super.doOnCreate(savedInstanceState)
		setContentView(R.layout.activity_video_common_edit)
		videoPath = intent.getStringExtra("video_path")!!
		viewModel = ViewModelProviders.of(this).get(BaseVideoEditModel::class.java)
	}

	override fun initView() {
		initActionBar(titleRes())
		playerPlugin.initPlayer(simpleExoPlayerView, exoPlayerControls, videoPath)
	}

	override fun initObserver() {
		viewModel.videoInfo.observe(this, Observer { videoInfo = it })
	}

	override fun initLoad() {
		viewModel.getVideoInfo(videoPath, 1)
	}

	override fun exportVideo() {
		val info = videoInfo ?: return
		exportVideoDialog = ExportVideoDialog(this)
		exportVideoDialog?.show(info.width, info.height, info.bitmap.firstOrNull())
		val outPath = genOutPath()
		val c = arrayListOf("ffmpeg", "-i", videoPath) + options() + outPath
		Log.d(tag, "FFmpeg commands: ${c.joinToString(separator = " ")}")
		subscriber = RxFFmpegInvoke.getInstance().runCommandRxJava(c.toTypedArray()).subscribeWith(object : RxFFmpegSubscriber() {
			override fun onFinish() {
				AlbumUtils.scanFile(baseContext, outPath)
				val production = Production(path = outPath)
				if (listed) ProDatabase.insertPro(production)
				exportVideoDialog?.finishProgress()
				exportSuccess(production)
			}

			override fun onProgress(progress: Int, progressTime: Long) {
				// progressTime is in microseconds, the duration in milliseconds.
				exportVideoDialog?.setProgress(progressTime / 10.0 / info.duration.coerceAtLeast(1))
			}

			override fun onCancel() {}

			override fun onError(message: String) {
				Log.d(tag, "FFmpeg onError $message")
				exportVideoDialog?.dismiss()
				Toast.makeText(this@VideoCommonEditActivity, getString(R.string.export_failed, message), Toast.LENGTH_LONG).show()
			}
		})
	}

	override fun deleteProduction() {
		super.deleteProduction()
		exportVideoDialog?.dismiss()
	}

	override fun onDestroy() {
		super.onDestroy()
		// Stops a running ffmpeg.
		subscriber?.dispose()
		exportVideoDialog?.dismiss()
	}
}
