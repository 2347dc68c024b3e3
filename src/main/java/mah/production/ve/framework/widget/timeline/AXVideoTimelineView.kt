/*
 * Draws thumbnail frames across a track between two handle-wide margins and lets either end of the
 * selected range be dragged. setVideoPath loads the frames in the background. onTouchEvent picks
 * the nearer end on touch-down, clamps it on each move, calls the listener and redraws.
 */
package mah.production.ve.framework.widget.timeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import io.reactivex.disposables.Disposable
import mah.production.ve.R
import mah.production.ve.core.VideoHelper
import mah.production.ve.framework.rxjava.RxSchedulers
import kotlin.math.abs

/**
 * The video's frames in a strip, with a handle at each end of the range kept; a dragged end's
 * progress (0 to 1, at least minProgressDiff from the other end) goes to the listener.
 */
class AXVideoTimelineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    interface Listener {
        fun onLeftProgressChanged(progress: Float)
        fun onRightProgressChanged(progress: Float)
    }

    private val paint = Paint()
    /**
     * 12 dp in pixels: the margin on each side, where the handles sit.
     */
    private val handleWidth = 12 * resources.displayMetrics.density
    private var frames: List<Bitmap> = emptyList()
    private var disposable: Disposable? = null
    private var listener: Listener? = null
    private var minProgressDiff = 0f
    private var leftProgress = 0f
    private var rightProgress = 1f
    /**
     * Which end the current gesture moves; it is null when no gesture began with a touch-down
     * here.
     */
    private var draggingLeft: Boolean? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setMinProgressDiff(diff: Float) {
        minProgressDiff = diff.coerceIn(0f, 1f)
    }

    fun setVideoPath(path: String) {
        // Drops any earlier load, so frames from an older path cannot arrive after the new ones.
        disposable?.dispose()
        disposable = VideoHelper.getVideoInfo(path, FRAME_COUNT, VideoHelper.ThumbnailSize.SMALL)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.ui())
            .subscribe({ frames = it.bitmap; invalidate() }, { Log.e("AXVideoTimelineView", "can't read $path", it) })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable?.dispose()
    }

    /**
     * The width between the margins, at least 1 so touch maths never divides by zero. Width 600 px
     * at density 2 gives 552, and progress 0.5 sits at x 24 + 276 = 300.
     */
    private fun track() = (width - 2 * handleWidth).coerceAtLeast(1f)

    private fun toX(progress: Float) = handleWidth + progress * track()

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        // Frames are stretched into equal slots across the track.
        val frameWidth = track() / frames.size.coerceAtLeast(1)
        frames.forEachIndexed { i, frame ->
            val left = handleWidth + i * frameWidth
            canvas.drawBitmap(frame, null, RectF(left, 0f, left + frameWidth, h), null)
        }
        val l = toX(leftProgress)
        val r = toX(rightProgress)
        paint.color = 0xA0000000.toInt()
        canvas.drawRect(handleWidth, 0f, l, h, paint)
        canvas.drawRect(r, 0f, width - handleWidth, h, paint)
        paint.color = ContextCompat.getColor(context, R.color.colorAccent)
        // The handles sit just outside the range, left of l and right of r, and the two thin bars
        // below join them along the top and bottom edges.
        canvas.drawRect(l - handleWidth, 0f, l, h, paint)
        canvas.drawRect(r, 0f, r + handleWidth, h, paint)
        canvas.drawRect(l, 0f, r, handleWidth / 4, paint)
        canvas.drawRect(l, h - handleWidth / 4, r, h, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val progress = ((event.x - handleWidth) / track()).coerceIn(0f, 1f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A tie goes to the right end: with ends at 0.25 and 0.75, a touch at 0.5 moves
                // the right one.
                draggingLeft = abs(progress - leftProgress) < abs(progress - rightProgress)
                // Stops a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> draggingLeft?.let { left ->
                if (left) {
                    // Keeps the range at least minProgressDiff wide: with the right end at 0.6 and
                    // a diff of 0.1, dragging the left end to 0.8 stops it at 0.5.
                    leftProgress = progress.coerceAtMost(rightProgress - minProgressDiff).coerceAtLeast(0f)
                    listener?.onLeftProgressChanged(leftProgress)
                } else {
                    rightProgress = progress.coerceAtLeast(leftProgress + minProgressDiff).coerceAtMost(1f)
                    listener?.onRightProgressChanged(rightProgress)
                }
                invalidate()
            }
        }
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            draggingLeft = null
        }
        // Every event is consumed; without taking ACTION_DOWN, the view would get no moves.
        return true
    }

    companion object {
        const val FRAME_COUNT = 10
    }
}
