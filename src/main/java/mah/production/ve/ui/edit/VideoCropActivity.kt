/*
 * Two range bars, one per axis, mark the crop rectangle in video pixels. Every change redraws a
 * framed overlay, scaled into the player, and updates the size text. The bars get their ranges
 * only once the video's info arrives. toolArgs turns the same rounded rectangle into an ffmpeg
 * crop filter, so the overlay and the export agree.
 */
package mah.production.ve.ui.edit

import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import kotlinx.android.synthetic.main.activity_video_tool.*
import kotlinx.android.synthetic.main.video_player.*
import kotlinx.android.synthetic.main.layout_tool_crop.*
import mah.production.ve.R
import mah.production.ve.core.VideoInfo

/** Keeps the rectangle the two bars mark (left-right, top-bottom), framed over the player. */
class VideoCropActivity : VideoToolActivity() {
    override val titleRes = R.string.title_video_crop
    override val toolLayout = R.layout.layout_tool_crop
    /**
     * Hidden until the first showCropRect that can compute a scale, so no unsized frame appears
     * before layout.
     */
    private lateinit var cropFrame: View

    /** The marked rectangle in video pixels, with even sides and corner, as the encoder needs. */
    private val cropRect: Rect
        get() {
            val x = cropXBar.leftValue.even()
            val y = cropYBar.leftValue.even()
            // Width and height are rounded after the corner is, so the right edge never passes the
            // bar's right value. For example, a bar at 11..101 gives left 10 and width 90.
            return Rect(x, y, x + (cropXBar.rightValue - x).even(), y + (cropYBar.rightValue - y).even())
        }

    /**
     * Truncates toward zero, then drops the odd bit; for example, 37.8f becomes 37, then 36.
     */
    private fun Float.even() = toInt() / 2 * 2

    override fun initView() {
        super.initView()
        cropFrame = View(this).apply { setBackgroundResource(R.drawable.crop_frame); visibility = View.GONE }
        playerFrame.addView(cropFrame)
        val listener = object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean) =
                showCropRect()

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {}

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {}
        }
        cropXBar.setOnRangeChangedListener(listener)
        cropYBar.setOnRangeChangedListener(listener)
    }

    override fun onVideoInfo(info: VideoInfo) {
        // Both bars start over the whole frame, so an untouched export crops nothing beyond the
        // even rounding.
        for ((bar, max) in listOf(cropXBar to info.width.toFloat(), cropYBar to info.height.toFloat())) {
            // The third argument, MIN_SIDE, is the smallest gap the bar allows between its thumbs.
            bar.setRange(0f, max, MIN_SIDE)
            bar.setProgress(0f, max)
        }
        // The player's size is known only after layout.
        playerFrame.post { showCropRect() }
    }

    private fun showCropRect() {
        // Before the info arrives the bars have no real range, so nothing is shown.
        val info = videoInfo ?: return
        val rect = cropRect
        cropSizeText.text = getString(R.string.crop_size, rect.width(), rect.height(), rect.left, rect.top)
        // The size text still updates before layout. The frame waits for a non-zero player width
        // and a known video size, which also keeps the divisions below from dividing by zero.
        if (playerFrame.width == 0 || info.width == 0 || info.height == 0) return
        // Fit-inside scale of the video in the player frame; for example, a 1080x720 frame and a
        // 1920x1080 video give min(0.5625, 0.667) = 0.5625.
        val scale = minOf(playerFrame.width.toFloat() / info.width, playerFrame.height.toFloat() / info.height)
        cropFrame.layoutParams = FrameLayout.LayoutParams((rect.width() * scale).toInt(), (rect.height() * scale).toInt()).apply {
            // Half the unused space plus the scaled corner. In that example the video is 607.5
            // tall, so a top of 0 gives a top margin of 56.
            leftMargin = ((playerFrame.width - info.width * scale) / 2 + rect.left * scale).toInt()
            topMargin = ((playerFrame.height - info.height * scale) / 2 + rect.top * scale).toInt()
        }
        cropFrame.visibility = View.VISIBLE
    }

    /**
     * ffmpeg's crop takes width:height:x:y, in the order built here.
     */
    override fun toolArgs(info: VideoInfo) =
        cropRect.let { listOf("-vf", "crop=${it.width()}:${it.height()}:${it.left}:${it.top}") }

    companion object {
        private const val MIN_SIDE = 16f
    }
}
