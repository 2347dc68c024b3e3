/*
 * Lets the user choose a time range of a video with a two-thumb seek bar, preview it in a player,
 * and export that range as a trimmed video or a scaled GIF by building an FFmpeg command. The
 * companion's startActivity passes the path and GIF flag as extras, which doOnCreate reads;
 * initLoad asks the view model for video info, and the observer then fills in the duration,
 * thumbnails and range limits. The crop start and end fields are shared by the range listener, by
 * the 100 ms timer that pauses playback near the end point, and by exportVideo. All of them are in
 * milliseconds. A finished export is saved through ProDatabase and passed to exportSuccess.
 */
package mah.production.ve.ui.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.exoplayer2.util.Log
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar

import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_video_duration_crop.*

import org.jetbrains.anko.alert

import mah.production.ve.R
import mah.production.ve.core.VideoInfo
import mah.production.ve.framework.plugin.BasePlugin
import mah.production.ve.framework.rxjava.RxSchedulers
import mah.production.ve.framework.utils.AlbumUtils
import mah.production.ve.framework.utils.msToHourMinSec
import mah.production.ve.plugin.VideoPlayerPlugin
import mah.production.ve.repository.db.ProDatabase
import mah.production.ve.repository.db.Production
import mah.production.ve.ui.common.BaseVideoActivity
import mah.production.ve.ui.common.BaseVideoEditModel
import mah.production.ve.ui.common.ExportVideoDialog
import mah.production.ve.utils.FilesUtils

class VideoEditActivity : BaseVideoActivity() {
	private val playerPlugin = VideoPlayerPlugin()
	private lateinit var videoPath: String
	private var isToGift:Boolean = false
	private var videoInfo: VideoInfo? = null
	private var disposable: Disposable? = null
	private var movieDuration = 0L
	/**
	 * Crop bounds in milliseconds. The observer resets them to the whole clip, and the range
	 * listener updates them on every drag.
	 */
	private var movieCropStartTime = 0f
	private var movieCropRightTime = 0f
	/**
	 * Set when a drag ends so the timer pauses playback once when it reaches the crop end. It is
	 * cleared after that pause.
	 */
	private var iaHaveEndTime = false
	/**
	 * Output GIF size in pixels. The dpi listener recomputes it as a percentage of the source size
	 * once videoInfo has loaded.
	 */
	private var gifWidth =240
	private var gifHeight =240
	private lateinit var viewModel: BaseVideoEditModel
	override fun initPlugins(): MutableList<BasePlugin> {
		return arrayListOf(playerPlugin)
	}

	override fun doOnCreate(savedInstanceState: Bundle?) {
		super.doOnCreate(savedInstanceState)
		setContentView(R.layout.activity_video_duration_crop)
		// The extra must be present, because a null value cannot be held in this non-null String.
		// startActivity below always supplies it.
		videoPath = intent.getStringExtra("video_path")
		isToGift = intent.getBooleanExtra("video_to_gift", false)
		viewModel = ViewModelProviders.of(this).get(BaseVideoEditModel::class.java)
	}

	override fun initView() {
		Log.d(tag, "videoPath: $videoPath")
		initActionBar(if(isToGift) R.string.title_video_gif else R.string.title_video_duration_crop)
		playerPlugin.initPlayer(simpleExoPlayerView, exoPlayerControls, videoPath)
		setRangeSeekBarListener()
		rangeSeekBarDpi.setIndicatorTextDecimalFormat("0")
		// The bar holds a percentage of the source size, from 1 to 100. The observer later
		// replaces the starting value of 50 with the percentage for a 240-pixel width.
		rangeSeekBarDpi.setRange(1f, 100f)
		rangeSeekBarDpi.setProgress(50f)

		rangeSeekBarDpi.setOnRangeChangedListener(object :OnRangeChangedListener{
			override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
				videoInfo?.run {
					// Both sides are scaled by the left value and truncated. For example, 1280x720
					// at 50 gives 640x360.
					gifWidth = (this.width *leftValue /100).toInt()
					gifHeight = (this.height *leftValue /100).toInt()
					rangeSeekBarDpi.setIndicatorText("${gifWidth.toString()}*${gifHeight.toString()}")
				}
			}

			override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

			}

			override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

			}

		})


		rangeSeekBarDpi.visibility = if(isToGift) View.VISIBLE else  View.GONE
		dpiWrapper.visibility = if(isToGift) View.VISIBLE else  View.GONE

	}

	override fun initLoad() {
		super.initLoad()
		viewModel.getVideoInfo(videoPath)
		initTimer()
	}

	override fun initObserver() {
		viewModel.videoInfo.observe(this, Observer {

			videoInfo = it
			movieDuration = it.duration
			movieCropStartTime = 0f
			// The end starts at the full duration, so exporting without dragging covers the whole
			// clip.
			movieCropRightTime = it.duration.toFloat()

			//初始化拖动控件
			rangeSeekBar.setRange(0f, it.duration.toFloat(), 1000f)
			rangeSeekBar.setProgress(0f, it.duration.toFloat())

			// Each thumbnail gets zero width and weight 1, so all of them share the strip width
			// equally.
			for (bitmap in it.bitmap) {
				val imageView = ImageView(this)
				imageView.setImageBitmap(bitmap)
				imageView.scaleType = ImageView.ScaleType.FIT_XY
				val param = LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.MATCH_PARENT, 1f
				)

				imageWrapper.addView(imageView, param)
			}
			// Returns the player to the start once the info has arrived, and hides the loading
			// indicator.
			playerPlugin.getPlayer()?.seekTo(0)
			progressBar.visibility = View.GONE

			//设置预选值
			setRangSeekBarDpiProgress(240f)

		})

	}

	private fun initTimer() {
		disposable =
				Observable.interval(100, TimeUnit.MILLISECONDS)
						.subscribeOn(RxSchedulers.computation())
						.observeOn(RxSchedulers.ui())
						.subscribe {
							// The timer runs on the computation scheduler but is observed on the
							// UI thread, because it reads and pauses the player. For example, with
							// an end of 5000 and a position of 4800 the gap is 200, which is under
							// 300, so playback pauses. A zero position or zero end never triggers
							// the pause.
							val currentPosition = playerPlugin.getPlayer()?.currentPosition ?: 0
							val abs = Math.abs(currentPosition - movieCropRightTime.toLong())
							//播放到裁剪结束位置附近时暂停
							if (iaHaveEndTime && abs < 300 && currentPosition != 0L && movieCropRightTime.toLong() != 0L) {
								playerPlugin.getPlayer()?.playWhenReady = false
								iaHaveEndTime = false
							}
						}
	}

	/**
	 * video view & image select event
	 */
	private fun setRangeSeekBarListener() {

		rangeSeekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
			// lastTime limits preview seeks to one per 300 ms. isLeftMove records which thumb is
			// being dragged.
			private var lastTime = 0L
			private var isLeftMove = false
			override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
				isLeftMove = isLeft
			}

			override fun onRangeChanged(
					view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean
			) {
				playerPlugin.getPlayer()?.run {

                    movieCropStartTime = leftValue
                    movieCropRightTime = rightValue
                    Log.d(tag,"onRangeChanged movieCropStartTime:$movieCropStartTime movieCropRightTime:$movieCropRightTime")

                    //更新显示时间
                    movieCropDurationTextView.text =
                            msToHourMinSec((movieCropRightTime - movieCropStartTime).toLong(),true,true)

                    Log.d(tag, "===currentPosition=$currentPosition")

                    // The preview jumps to whichever edge is moving. It seeks only if that edge is
                    // more than 300 ms from the current position and the last seek was more than
                    // 300 ms ago.
                    val seekToTime = if(isLeftMove)movieCropStartTime.toLong() else movieCropRightTime.toLong()

                    //预览按拖动时间刷新
                    if (
					        Math.abs(currentPosition - seekToTime) > 300
					        && System.currentTimeMillis() - lastTime > 300) {
                        Log.d(tag, "===seek=$seekToTime")
                        seekTo(seekToTime)
                        playWhenReady = false
                        lastTime = System.currentTimeMillis()
                    }
                }


			}

			// When the thumb is released, playback restarts from the crop start, and the end pause
			// is armed.
			override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
				playerPlugin.getPlayer()?.seekTo(movieCropStartTime.toLong())
				playerPlugin.getPlayer()?.let {
					it.playWhenReady = true
				}
				iaHaveEndTime = true

			}
		})
	}

	fun gifSuggestDpiClick(view: View){
		// The clicked view's tag must hold a number, such as a width in pixels. Otherwise the
		// parse throws.
		setRangSeekBarDpiProgress(view.tag.toString().toFloat())
	}

	/**
	 * Converts a target pixel width into a percentage capped at 100. For example, 240 on a
	 * 1280x720 source gives 18.75, which the dpi listener turns into 240x135.
	 */
	private fun setRangSeekBarDpiProgress(width:Float){
		videoInfo?.run {
			if(width>= this.width){
				rangeSeekBarDpi.setProgress(100f)
			} else {
				val percent = width / this.width * 100
				rangeSeekBarDpi.setProgress(percent)
			}
		}
	}

	/**
	 * 导出
	 */
	override fun exportVideo() {
		// Nothing happens before the info has loaded. The dialog preview uses the first thumbnail,
		// so at least one is required.
		videoInfo?.run {
			//导出进度框
			exportVideoDialog= ExportVideoDialog(this@VideoEditActivity)
			exportVideoDialog?.show(this.width,this.height,bitmap[0])


			val outVideoPath = FilesUtils.genOutVideoFilePath()
			val outGifPath = FilesUtils.genOutGifFilePath()

			// Start and length are formatted from the crop bounds, with milliseconds included.
			val startTime = msToHourMinSec(movieCropStartTime.toLong(),has1000ms = true)
			val duration = msToHourMinSec((movieCropRightTime - movieCropStartTime).toLong(),has1000ms = true)
			val c = ArrayList<String>()
			if(isToGift){
				// The GIF command puts -ss after -i, so FFmpeg decodes up to the start point. It
				// scales the output to the chosen size at 7 frames per second.
				c.add("ffmpeg")
				c.add("-i")
				c.add(videoPath)
				c.add("-t")
				c.add(duration)
				c.add("-ss")
				c.add(startTime)
				c.add("-s")
				c.add("${gifWidth}x${gifHeight}")
				c.add("-r")
				c.add("7")
				c.add(outGifPath)

			}else{
				c.add("ffmpeg")
				// Here -ss comes before -i, so FFmpeg seeks in the input before decoding.
				c.add("-ss")
				c.add(startTime)
				c.add("-i")
				c.add(videoPath)
				c.add("-t")
				c.add(duration)
				c.add("-threads")
				c.add("3")
				c.add("-preset")
				c.add("ultrafast")
				c.add("-strict")
				c.add("-2")
				c.add(outVideoPath)
			}



			Log.d(tag,"FFmpeg commands: ${c.joinToString(separator = " ")}")
			// The subscription is kept in exportDisposable. Callbacks update the dialog, and the
			// output becomes a Production record only in onFinish.
			exportDisposable = RxFFmpegInvoke.getInstance().runCommandRxJava(c.toTypedArray()).subscribeWith(object :RxFFmpegSubscriber(){
				override fun onFinish() {
					Log.d(tag,"FFmpeg onFinish")
                    // The file matching the current mode is registered with the album before the
                    // database insert.
                    AlbumUtils.scanFile(this@VideoEditActivity.baseContext,if(isToGift) outGifPath else outVideoPath)
                    val production =   if(isToGift){
                        // GIFs are stored with type 1, and videos use the default type.
                        val production = Production(type = 1,path = outGifPath)
                        ProDatabase.insertPro(production)
                        production
                    }else{
                        val production = Production(path = outVideoPath)
                        ProDatabase.insertPro(production)
                        production

                    }
					this@VideoEditActivity.exportVideoDialog?.finishProgress()

					exportSuccess(production)
				}

				override fun onProgress(progress: Int, progressTime: Long) {
					Log.d(tag,"FFmpeg 已处理progressTime:${progressTime.toDouble()/(1000000L)}秒")

                    //进度回调,单位微秒,已处理时间除以总时长
                    val realMovieCropDuration = (movieCropRightTime - movieCropStartTime) * 1000
                    var percentage = (progressTime / realMovieCropDuration * 100).toDouble()

                    exportVideoDialog?.setProgress(if (percentage <= 3) 3.0 else percentage)
                }

				override fun onCancel() {
					Log.d(tag,"FFmpeg onCancel")
				}

				// On failure the dialog closes and FFmpeg's message is shown as a toast. No record
				// is saved.
				override fun onError(message: String) {
					Log.d(tag,"FFmpeg onError $message")
					exportVideoDialog?.dismiss()
					Toast.makeText(this@VideoEditActivity, message, Toast.LENGTH_SHORT).show()
				}
			})

		}
	}

    override fun deleteProduction() {
        super.deleteProduction()
        // Deleting the production also closes the export dialog.
        exportVideoDialog?.dismiss()
    }

	/**
	 * 导出完成
	 */
	private fun exportVideoSuccess() {
		// This alert cannot be cancelled. Confirming it closes the dialog and ends the activity.
		alert {
			setCancelable(false)
			message = getString(R.string.export_video_success_hint)
			positiveButton(android.R.string.yes) {

				exportVideoDialog?.dismiss()
				finish()

			}
		}.show()
	}


	/**
	 * 退出释放资源
	 */
	override fun onDestroy() {
		super.onDestroy()

		// Stops the polling timer so it no longer touches the player after the activity is
		// destroyed.
		disposable?.dispose()
		exportVideoDialog?.dismiss()
	}

	companion object {

		/**
		 * 提供intent方法
		 */
		fun startActivity(context: Context, videoPath: String, toGift:Boolean = false) {
			// These extra keys must match the ones read in doOnCreate. toGift selects GIF mode.
			context.startActivity(
					Intent(context, VideoEditActivity::class.java)
							.putExtra("video_path", videoPath)
							.putExtra("video_to_gift", toGift)
			)
		}
	}
}
