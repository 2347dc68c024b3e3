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

/**
 * Keeps the marked rectangle of the frame: one bar sets its left and right edges, the other its
 * top and bottom, and a frame over the player shows it.
 */
class VideoCropActivity : VideoToolActivity() {
    override val titleRes = R.string.title_video_crop
    override val toolLayout = R.layout.layout_tool_crop
    private lateinit var cropFrame: View

    /** The marked rectangle in video pixels, with even sides and corner, as the encoder needs. */
    private val cropRect: Rect
        get() {
            val x = cropXBar.leftValue.toInt() / 2 * 2
            val y = cropYBar.leftValue.toInt() / 2 * 2
            return Rect(x, y, x + (cropXBar.rightValue - x).toInt() / 2 * 2, y + (cropYBar.rightValue - y).toInt() / 2 * 2)
        }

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
        cropXBar.setRange(0f, info.width.toFloat(), MIN_SIDE)
        cropXBar.setProgress(0f, info.width.toFloat())
        cropYBar.setRange(0f, info.height.toFloat(), MIN_SIDE)
        cropYBar.setProgress(0f, info.height.toFloat())
        // The player's size is known only after layout.
        playerFrame.post { showCropRect() }
    }

    /** Writes the rectangle's size and draws it where the player shows those pixels. */
    private fun showCropRect() {
        val info = videoInfo ?: return
        val rect = cropRect
        cropSizeText.text = getString(R.string.crop_size, rect.width(), rect.height(), rect.left, rect.top)
        if (playerFrame.width == 0 || info.width == 0 || info.height == 0) return
        val scale = minOf(playerFrame.width.toFloat() / info.width, playerFrame.height.toFloat() / info.height)
        cropFrame.layoutParams = FrameLayout.LayoutParams((rect.width() * scale).toInt(), (rect.height() * scale).toInt()).apply {
            leftMargin = ((playerFrame.width - info.width * scale) / 2 + rect.left * scale).toInt()
            topMargin = ((playerFrame.height - info.height * scale) / 2 + rect.top * scale).toInt()
        }
        cropFrame.visibility = View.VISIBLE
    }

    override fun toolArgs(info: VideoInfo) =
        cropRect.let { listOf("-vf", "crop=${it.width()}:${it.height()}:${it.left}:${it.top}") }

    companion object {
        private const val MIN_SIDE = 16f
    }
}
