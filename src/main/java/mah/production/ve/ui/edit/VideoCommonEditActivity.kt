package mah.production.ve.ui.edit

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_video_common_edit.*

import mah.production.ve.R
import mah.production.ve.core.VideoInfo
import mah.production.ve.framework.plugin.BasePlugin
import mah.production.ve.plugin.VideoPlayerPlugin
import mah.production.ve.ui.common.BaseVideoActivity
import mah.production.ve.ui.common.BaseVideoEditModel
import mah.production.ve.utils.FilesUtils

/**
 * Plays the picked "video_path"; export runs `ffmpeg -i video_path OPTIONS OUT` with the
 * "ffmpeg_command" options, under the "title_res" title. Tools of one ffmpeg step extend it.
 */
open class VideoCommonEditActivity : BaseVideoActivity() {
	private val playerPlugin = VideoPlayerPlugin()
	protected lateinit var videoPath: String
	private var videoInfo: VideoInfo? = null
	private var disposable: Disposable? = null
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
		val outPath = genOutPath()
		disposable = exportWithFFmpeg(listOf(listOf("ffmpeg", "-i", videoPath) + options() + outPath), outPath, info.duration, info, listed)
	}

	override fun deleteProduction() {
		super.deleteProduction()
		exportVideoDialog?.dismiss()
	}

	override fun onDestroy() {
		super.onDestroy()
		// Stops a running ffmpeg.
		disposable?.dispose()
		exportVideoDialog?.dismiss()
	}
}
