/*
 * Shows one video in a player, with a range seek bar and a strip of frame thumbnails below it.
 * doOnCreate sets videoPath and viewModel, which initView and initLoad read, so it must run before
 * both. initLoad asks the view model for the video's info. The observer then sizes the seek bar,
 * fills the thumbnail strip, rewinds the player and hides the progress bar.
 */
package mah.production.ve.ui.edit

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.jaygoo.widget.VERangeSeekBar

import mah.production.ve.R
import mah.production.ve.core.VideoInfo
import mah.production.ve.framework.plugin.BasePlugin
import mah.production.ve.plugin.VideoPlayerPlugin
import mah.production.ve.ui.common.BaseVideoActivity
import mah.production.ve.ui.common.BaseVideoEditModel

class VideoExtractImageActivity : BaseVideoActivity() {

    private val playerPlugin = VideoPlayerPlugin()
    private lateinit var viewModel: BaseVideoEditModel
    private lateinit var videoPath: String

    private var videoInfo: VideoInfo? = null

    /**
     * The player plugin is handed to the base activity as its only plugin.
     */
    override fun initPlugins(): MutableList<BasePlugin> = arrayListOf(playerPlugin)

    override fun doOnCreate(savedInstanceState: Bundle?) {
        super.doOnCreate(savedInstanceState)
        videoPath = intent.getStringExtra("video_path")
        setContentView(R.layout.activity_video_extract_image)
        viewModel = ViewModelProviders.of(this).get(BaseVideoEditModel::class.java)
    }

    override fun initView() {
        super.initView()
        initActionBar(R.string.video_extract_image)
        val rootView = findViewById<PlayerView>(R.id.simpleExoPlayerView)
        val controlsRoot = findViewById<PlayerControlView>(R.id.exoPlayerControls)
        playerPlugin.initPlayer(rootView, controlsRoot, videoPath)
    }

    override fun initObserver() {
        viewModel.videoInfo.observe(this, Observer {
            videoInfo = it
            // The seek bar spans from zero to the video's duration.
            findViewById<VERangeSeekBar>(R.id.rangeSeekBar).setRange(0F, it.duration.toFloat(), 1000F)
            // Both thumbs start at the ends, so the whole video is selected at first.
            findViewById<VERangeSeekBar>(R.id.rangeSeekBar).setProgress(0F, it.duration.toFloat())
            // Fill the strip with equally weighted frame thumbnails
            it.bitmap.forEach {
                val imageView = ImageView(this)
                imageView.setImageBitmap(it)
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                // Zero width with weight 1 gives each thumbnail an equal share, so eight bitmaps
                // take an eighth of the strip each.
                findViewById<LinearLayout>(R.id.imageWrapper).addView(imageView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1F))
            }
            // The safe call skips the seek when the player does not exist yet.
            playerPlugin.player?.seekTo(0)
            // The spinner stays visible until the video info has arrived.
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        })
    }

    override fun initLoad() {
        super.initLoad()
        viewModel.getVideoInfo(this.videoPath)
    }
}
