/*
 * Handles its own touches. On down it hit-tests the children from the topmost, remembers where the
 * finger sits inside the hit child, marks that child selected and reports it through onSelect,
 * with null on a miss. Moves then place that child by top-start margins, so the grab point stays
 * under the finger, clamped inside the panel.
 */
package mah.production.ve.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/** Stickers (such as subtitles) over the video: a touch selects the one under it, a drag moves it. */
class StickerPanelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var onSelect: ((View?) -> Unit)? = null
    private var dragged: View? = null
    private var offsetX = 0f
    private var offsetY = 0f

    fun select(sticker: View?) {
        for (i in 0 until childCount) getChildAt(i).let { it.isSelected = it == sticker }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The last child is drawn on top, so it is tested first.
                dragged = (childCount - 1 downTo 0).map { getChildAt(it) }.firstOrNull {
                    event.x >= it.left && event.x < it.right && event.y >= it.top && event.y < it.bottom
                }
                dragged?.let {
                    offsetX = event.x - it.left
                    offsetY = event.y - it.top
                }
                select(dragged)
                onSelect?.invoke(dragged)
            }
            MotionEvent.ACTION_MOVE -> dragged?.let {
                val params = it.layoutParams as LayoutParams
                // Resets gravity so the margins count from the top-left, whatever gravity the
                // sticker was added with.
                params.gravity = Gravity.TOP or Gravity.START
                // Clamps to the far edge first and then to 0, so a child wider than the panel
                // sticks at 0.
                params.leftMargin = (event.x - offsetX).toInt().coerceAtMost(width - it.width).coerceAtLeast(0)
                params.topMargin = (event.y - offsetY).toInt().coerceAtMost(height - it.height).coerceAtLeast(0)
                it.layoutParams = params
            }
        }
        // False on a miss passes the rest of the gesture to views beneath; true keeps the moves
        // coming here.
        return dragged != null
    }
}
