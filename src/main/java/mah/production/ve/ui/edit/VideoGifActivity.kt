/*
 * Turns a trimmed stretch of a video into a GIF, with the subtitle stickers placed on the screen
 * burned in. doOnCreate reads the path and gets the view model. initLoad asks the model for video
 * info and starts a 100 ms UI timer. When the info arrives, the observer resets the crop range to
 * the whole video and fills the timeline. initView wires the player, the size, frame-rate and
 * subtitle menus, and the overlay layout. exportVideo reads the shared fields (cropStart, cropEnd,
 * gifWidth, gifHeight, frameRate, videoInfo), renders each sticker to a PNG and runs an FFmpeg
 * command. It does nothing until videoInfo has been set.
 */
package mah.production.ve.ui.edit

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.video.VideoListener
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar

import app.video.editor.feature.subtitle.SubtitleCache
import app.video.editor.feature.subtitle.SubtitleData
import app.video.editor.ui.helper.TimelineListener
import app.video.editor.ui.helper.TimerCallback

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

import mah.production.ve.R
import mah.production.ve.core.VideoInfo
import mah.production.ve.framework.plugin.BasePlugin
import mah.production.ve.framework.rxjava.RxSchedulers
import mah.production.ve.framework.utils.msToHourMinSec
import mah.production.ve.framework.widget.DragView
import mah.production.ve.framework.widget.timeline.AXVideoTimelineView
import mah.production.ve.plugin.VideoPlayerPlugin
import mah.production.ve.plugin.menu.VideoEditMenuPlugin
import mah.production.ve.repository.db.ProDatabase
import mah.production.ve.repository.db.Production
import mah.production.ve.ui.common.BaseVideoActivity
import mah.production.ve.ui.common.BaseVideoEditModel
import mah.production.ve.ui.common.ExportVideoDialog
import mah.production.ve.view.StickerPanelLayout

/**
 * 视频转GIF
 */
class VideoGifActivity : BaseVideoActivity() {

    /**
     * Both plugins are handed to the base class through initPlugins, and menuPlugin's items are
     * also read by onBackPressed.
     */
    val playerPlugin = VideoPlayerPlugin()
    val menuPlugin = VideoEditMenuPlugin()

    /**
     * Comes from the "video_path" intent extra, and the !! in doOnCreate throws if that extra is
     * missing.
     */
    lateinit var videoPath: String

    /**
     * Trim range in the same unit as videoInfo.duration. Export seeks to cropStart and keeps
     * cropEnd - cropStart, and onProgress divides by the same span.
     */
    var cropStart = 0f
    var cropEnd = 0f
    lateinit var viewModel: BaseVideoEditModel
    /**
     * Held only so onDestroy can dispose the interval and stop TimerCallback from firing after the
     * screen is gone.
     */
    var timerDisposable: Disposable? = null

    lateinit var subtitleData: SubtitleData

    var isReady = false;
    /**
     * Output size passed to FFmpeg as -s. It stays 240x240 until the size slider moves after
     * videoInfo has loaded.
     */
    var gifWidth = 240;
    var gifHeight = 240;

    var videoWidth = 0
    var videoHeight = 0
    var videoInfo: VideoInfo? = null

    /**
     * Output frame rate for -r. It keeps this default until the frame slider is moved.
     */
    var frameRate = 7;

    override fun doOnCreate(savedInstanceState: Bundle?) {
        super.doOnCreate(savedInstanceState)
        setContentView(R.layout.activity_video_gif)
        videoPath = intent.getStringExtra("video_path")!!
        viewModel = ViewModelProvider(this).get(BaseVideoEditModel::class.java)
    }

    /**
     * 加载视频信息并启动定时器
     */
    override fun initLoad() {
        // The result is delivered through viewModel.videoInfo, which initObserver handles. The
        // interval ticks on the computation scheduler, is delivered on the UI thread, and runs
        // until onDestroy.
        viewModel.getVideoInfo(videoPath, 1)
        timerDisposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                .subscribeOn(RxSchedulers.computation())
                .observeOn(RxSchedulers.ui())
                .subscribe(TimerCallback(this))
    }

    /**
     * 监听 ViewModel 数据
     */
    override fun initObserver() {
        viewModel.videoInfo.observe(this, object : Observer<VideoInfo> {
            override fun onChanged(videoInfo: VideoInfo) {
                this@VideoGifActivity.videoInfo = videoInfo
                val duration = videoInfo.duration
                // Every emission of new info discards any earlier trim and selects the full video.
                cropStart = 0f
                cropEnd = duration.toFloat()
                playerPlugin.player?.seekTo(0)
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                findViewById<AXVideoTimelineView>(R.id.axView).setVideoPath(videoInfo.videoPath)
                // The argument is 1001 divided by the duration, the share of the video that 1001
                // duration units make up. For a duration of 10 000 it is 0.1001.
                findViewById<AXVideoTimelineView>(R.id.axView).setMinProgressDiff(1_001f / videoInfo.duration)

                menuPlugin.setVideoInfo(videoInfo)
                // Shows the full length, since the crop was just reset to the whole video.
                findViewById<TextView>(R.id.movieCropDurationTextView).text = msToHourMinSec(videoInfo.duration, true, true)
            }
        })
    }


    override fun initView() {
        Log.d(tag, "videoPath: $videoPath")
        //设置toolbar
        initActionBar(R.string.title_video_gif)

        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.export).setOnClickListener {
            exportVideo()
        }
        playerPlugin.initPlayer(
                findViewById<PlayerView>(R.id.simpleExoPlayerView),
                findViewById<PlayerControlView>(R.id.exoPlayerControls),
                videoPath)

        // Only the size (DPI), frame-rate and subtitle tabs are shown, and the listeners below
        // hook into those three items.
        menuPlugin.setupItems(
                findViewById<ConstraintLayout>(R.id.menuRootView),
                arrayListOf(VideoEditMenuPlugin.MenuTab.DPI, VideoEditMenuPlugin.MenuTab.FRAME, VideoEditMenuPlugin.MenuTab.SUBTITLE))

        //设置时间线
        findViewById<AXVideoTimelineView>(R.id.axView).setListener(TimelineListener(this))

        // Shares the menu plugin so subtitle edits from the menu reach this object, which is also
        // set as subtitleChangeListener at the end of initView.
        subtitleData = SubtitleData(this, findViewById<StickerPanelLayout>(R.id.stickerWrapper), menuPlugin)

        //尺寸菜单
        val rangeMenu = menuPlugin.dpiItem
        // leftValue is treated as a percentage of the source size: 50 on a 1920x1080 video gives
        // 960x540. Moves made before videoInfo exists are ignored.
        rangeMenu?.rangeListener = object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                if (videoInfo != null) {
                    gifWidth = (videoInfo!!.width * leftValue / 100).toInt()
                    gifHeight = (videoInfo!!.height * leftValue / 100).toInt()
                }
            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

            }
        }
        //帧率菜单
        val rangeGroup = menuPlugin.frameItem?.seekBar
        rangeGroup?.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                // Truncates the slider value, so 7.9 becomes 7 frames per second, and echoes it in
                // the indicator.
                frameRate = leftValue.toInt()
                view.setIndicatorText(getString(R.string.frame_sec, "${frameRate}"))
            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

            }
        })

        // Resizes the drag view and sticker panel to match the video surface, so sticker
        // coordinates stay relative to the picture. If the player is null, no listener is added.
        playerPlugin.player?.addVideoListener(object : VideoListener {
            override fun onSurfaceSizeChanged(width: Int, height: Int) {
                Log.d(tag, "width: $width height:$height")
                val rl = ConstraintLayout.LayoutParams(width, height)
                videoWidth = width
                videoHeight = height
                rl.leftToLeft = findViewById<ConstraintLayout>(R.id.rootView).id
                rl.rightToRight = findViewById<ConstraintLayout>(R.id.rootView).id
                rl.topToTop = findViewById<ConstraintLayout>(R.id.rootView).id
                //居中显示
                val margin = (findViewById<PlayerView>(R.id.simpleExoPlayerView).width - width) / 2
                // Worked example: a 1080x1440 player view showing a 1080x608 surface gives margins
                // of 0 and 416. The overlay is centered horizontally and pushed down by the top
                // gap.
                val margin2 = (findViewById<PlayerView>(R.id.simpleExoPlayerView).height - height) / 2

                rl.setMargins(margin, margin2, margin, 0)
                findViewById<DragView>(R.id.dragView).layoutParams = rl
                findViewById<StickerPanelLayout>(R.id.stickerWrapper).layoutParams = rl

            }
        })
        menuPlugin.subtitleItem?.subtitleChangeListener = subtitleData
    }

    /**
     * Also closes the export dialog, which may still be showing for the deleted result.
     */
    override fun deleteProduction() {
        super.deleteProduction()
        exportVideoDialog?.dismiss()
    }

    override fun initPlugins(): List<BasePlugin> {
        return listOf(
                playerPlugin, menuPlugin
        )
    }

    /**
     * A press first deselects every menu item. The screen only closes when no item was selected,
     * so an open menu needs one extra back press.
     */
    override fun onBackPressed() {
        var active = false
        menuPlugin.items.forEach {
            if (it.selected) {
                active = true
            }
            it.setSelected(false)
        }
        if (!active) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timerDisposable?.dispose()
        exportVideoDialog?.dismiss()
        // Clears the shared subtitle cache so this screen's stickers are not left behind after it
        // closes.
        SubtitleCache.items.clear()
    }

    override fun exportVideo() {
        if (videoInfo == null) {
            return
        }
        val videoInfo = videoInfo!!
        exportVideoDialog = ExportVideoDialog(this).apply {
            // Shows the dialog with the source dimensions and the first bitmap of videoInfo.
            show(videoInfo.width, videoInfo.height, videoInfo.bitmap[0])
        }

        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "JJ-GIF/")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        // The file name uses the current time in milliseconds, so repeated exports get new names.
        val outputPath = File(folder, "SC-${System.currentTimeMillis()}.gif").absolutePath

        //先导出水印
        val subtitleList: MutableList<SubtitleData.SubtitleItem> = ArrayList()

        //播放器坐标=>视频坐标变换
        val exportOutputWidth = videoInfo.width
        val exportOutputHeight = videoInfo.height
        // Maps each sticker from panel coordinates to source-video pixels. With a 540-wide panel
        // and a 1080-wide video, left = 100 becomes x = 200. The overlay is applied before -s
        // resizes the output, so source pixels are the right space.
        subtitleData.items.entries.forEach {
            it.value.isSelected = false
            val scaleX = it.value.left * 1f / subtitleData.canvasView.width
            val scaleY = it.value.top * 1f / subtitleData.canvasView.height
            val needX = (scaleX * exportOutputWidth).toInt()
            val needY = (exportOutputHeight * scaleY).toInt()

            // 字幕图片的宽高都按水平方向的比例缩放
            val scaleBitmapX = exportOutputWidth * 1f / subtitleData.canvasView.width

            val bitmapWidth = (it.value.width * scaleBitmapX).toInt()
            val bitmapHeight = (scaleBitmapX * it.value.height).toInt()
            println("==========scaleX: $scaleX scaleY: $scaleY  needX:$needX needY:$needY gitWidth: $exportOutputWidth  gifHeight: $exportOutputHeight " +
                    "bitmapWidth: $bitmapWidth bitmapHeight: $bitmapHeight")
            val path = File(subtitleData.context.externalCacheDir, "SC-${it.key}.png").absolutePath
            // Laying the view out at the origin makes draw() paint it from the bitmap's top-left
            // corner.
            it.value.layout(0,
                    0,
                    it.value.measuredWidth,
                    it.value.measuredHeight)
            // The bitmap has the view's on-screen size. Resizing to bitmapWidth x bitmapHeight is
            // left to the FFmpeg scale filter.
            val itBitmap = Bitmap.createBitmap(it.value.width,
                    it.value.height,
                    Bitmap.Config.ARGB_8888)
            val canvas = Canvas(itBitmap)
            val background = it.value.background
            // The background is drawn first and the view's content on top of it, so both end up in
            // the PNG.
            background.draw(canvas)
            it.value.draw(canvas)
            // Laid out again where it stands, on the next layout pass.
            it.value.requestLayout()
            try {
                val out = FileOutputStream(path)
                itBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                out.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            subtitleList.add(SubtitleData.SubtitleItem(path, needX, needY, bitmapWidth, bitmapHeight))
        }

        // -ss placed before -i seeks the input, so -t then counts from the trim start.
        val startTime = msToHourMinSec(cropStart.toLong(), true, true)
        val duration = msToHourMinSec((cropEnd - cropStart).toLong(), true, true)

        val cmdList: MutableList<String> = ArrayList();
        cmdList.add("ffmpeg")

        cmdList.addAll(listOf("-ss", startTime)) //裁剪开始时间
        cmdList.addAll(listOf("-i", videoPath)) //视频输入路径
        cmdList.addAll(listOf("-t", duration)) //裁剪时长
        cmdList.addAll(listOf("-s", "${gifWidth}x$gifHeight"))
        if (subtitleList.isNotEmpty()) {
            cmdList.add("-vf")

            // Chains the overlays. With two stickers:
            // movie=A,scale=..[watermark0];[in][watermark0]overlay=..[s1];movie=B,scale=..[watermark1];[s1][watermark1]overlay=..[out].
            // A single sticker goes straight from [in] to [out].
            cmdList.add(subtitleList.withIndex().joinToString(";") { (i, subtitleItem) ->
                "movie=${subtitleItem.path},scale=${subtitleItem.width}:${subtitleItem.height}[watermark$i];" +
                        "[${if (i == 0) "in" else "s$i"}][watermark$i]overlay=x=${subtitleItem.x}:y=${subtitleItem.y}" +
                        "[${if (i == subtitleList.size - 1) "out" else "s${i + 1}"}]"
            })
        }

        cmdList.addAll(listOf("-r", "$frameRate"))
        cmdList.add(outputPath)

        Log.d(tag, "FFmpeg commands: ${cmdList.joinToString(" ")}")

        // Stored in exportDisposable, from the base class, while FFmpeg runs.
        exportDisposable = RxFFmpegInvoke.getInstance().runCommandRxJava(cmdList.toTypedArray()).subscribeWith(object : RxFFmpegSubscriber() {
            override fun onFinish() {
                Log.d(tag, "FFmpeg onFinish")
                //更新系统相册
                baseContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(File(outputPath))))
                // Saves the export to the productions database as a type 1 record before reporting
                // success.
                val record = Production(type = 1, path = outputPath)
                ProDatabase.insertPro(record)
                exportVideoDialog?.finishProgress()
                exportSuccess(record)
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                Log.d(tag, "FFmpeg 已处理progressTime:${progressTime.toDouble() / 1000 / 1000}秒")
                // The log treats progressTime as microseconds, so the crop span is multiplied by
                // 1000. For a 0–10 000 crop at progressTime 5 000 000 this gives 5 000 000 / 10
                // 000 000 × 100 = 50.
                var progressFloat = ((progressTime / ((cropEnd - cropStart) * 1000)) * 100).toDouble()

                // Keeps at least 3 percent showing, even when FFmpeg reports almost nothing done.
                if (progressFloat <= 3) {
                    progressFloat = 3.0
                }
                exportVideoDialog?.let {
                    it.setProgress(progressFloat)
                }
            }

            // Closes the dialog and shows FFmpeg's message in a short toast. Any partial output
            // file is left where it is.
            override fun onError(message: String) {
                Log.d(tag, "FFmpeg onError $message")
                exportVideoDialog?.dismiss()
                val toast = Toast.makeText(this@VideoGifActivity, message, Toast.LENGTH_SHORT)
                toast.show()
            }

            // Cancelling only logs. The dialog is not touched here.
            override fun onCancel() {
                Log.d(tag, "FFmpeg onCancel")
            }
        })
    }
}
