/*
 * The base of every single-command tool. The intent's "video_path" feeds both the player and the
 * view model. The view model's info is stored and then handed to the subclass through onVideoInfo.
 * Export joins "ffmpeg -y -i path", the subclass's toolArgs, a fast preset and the output path.
 * Subclasses set titleRes and toolArgs, and may change toolLayout, outDurationMs, genOutPath and
 * onVideoInfo. Controls shown through setChoices are read back at export as the choice index.
 */
package mah.production.ve.ui.edit

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import kotlinx.android.synthetic.main.activity_video_tool.*
import kotlinx.android.synthetic.main.video_player.*
import mah.production.ve.R
import mah.production.ve.core.VideoInfo
import mah.production.ve.framework.plugin.BasePlugin
import mah.production.ve.plugin.VideoPlayerPlugin
import mah.production.ve.ui.common.BaseVideoActivity
import mah.production.ve.ui.common.BaseVideoEditModel
import mah.production.ve.utils.FilesUtils

/** A screen that changes the whole "video_path" video with one ffmpeg command: player, tool's choice, export. */
abstract class VideoToolActivity : BaseVideoActivity() {
    protected val playerPlugin = VideoPlayerPlugin()
    protected lateinit var videoPath: String
    /**
     * Null until the view model delivers; export does nothing before then.
     */
    protected var videoInfo: VideoInfo? = null
    private lateinit var viewModel: BaseVideoEditModel

    @get:StringRes
    abstract val titleRes: Int

    /** The tool's own controls, put below the player; 0 when the choice row is enough. */
    @get:LayoutRes
    open val toolLayout: Int = 0

    /** The ffmpeg options, between input and output, that make the chosen change. */
    abstract fun toolArgs(info: VideoInfo): List<String>

    /**
     * The expected output length passed to the export; the input's length unless a subclass
     * changes it.
     */
    open fun outDurationMs(info: VideoInfo) = info.duration

    open fun onVideoInfo(info: VideoInfo) {}

    open fun genOutPath(): String = FilesUtils.genOutVideoFilePath()

    override fun initPlugins(): MutableList<BasePlugin> = arrayListOf(playerPlugin)

    override fun doOnCreate(savedInstanceState: Bundle?) {
        super.doOnCreate(savedInstanceState)
        setContentView(R.layout.activity_video_tool)
        if (toolLayout != 0) layoutInflater.inflate(toolLayout, toolWrapper, true)
        // The extra is required; a launch without it throws here.
        videoPath = intent.getStringExtra("video_path")!!
        viewModel = ViewModelProviders.of(this).get(BaseVideoEditModel::class.java)
    }

    override fun initView() {
        initActionBar(titleRes)
        playerPlugin.initPlayer(simpleExoPlayerView, exoPlayerControls, videoPath)
    }

    override fun initObserver() {
        viewModel.videoInfo.observe(this, Observer {
            videoInfo = it
            progressBar.visibility = View.GONE
            // Stored before onVideoInfo runs, so subclasses can read videoInfo inside it.
            onVideoInfo(it)
        })
    }

    override fun initLoad() {
        viewModel.getVideoInfo(videoPath, 1)
    }

    /** Shows the choice row, the first one checked. */
    protected fun setChoices(@StringRes label: Int, choices: List<String>) {
        choiceLabel.setText(label)
        choiceGroup.removeAllViews()
        // Generated ids let check and checkedRadioButtonId tell the buttons apart.
        choices.forEach { choiceGroup.addView(RadioButton(this).apply { id = View.generateViewId(); text = it }) }
        // Needs at least one choice, since the first child's id is checked.
        choiceGroup.check(choiceGroup.getChildAt(0).id)
        choiceWrapper.visibility = View.VISIBLE
    }

    protected val choice: Int
        get() = choiceGroup.indexOfChild(choiceGroup.findViewById(choiceGroup.checkedRadioButtonId))

    override fun exportVideo() {
        val info = videoInfo ?: return
        val outVideoPath = genOutPath()
        // -y overwrites an existing output file, and toolArgs sit between the input and the output
        // so they apply to the output.
        val command = listOf("ffmpeg", "-y", "-i", videoPath) + toolArgs(info) +
                listOf("-preset", "ultrafast", outVideoPath)
        // A list holding one command; VideoSpliceActivity passes several.
        exportWithFFmpeg(listOf(command), outVideoPath, outDurationMs(info), info)
    }
}
