/*
 * Draws only a thin, translucent white frame around its own bounds.
 */
package mah.production.ve.framework.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Outlines the area over the video that stickers are dragged in; touches pass through it. */
class DragView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        color = 0x80FFFFFF.toInt()
        // One density-independent pixel wide.
        strokeWidth = resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is centred on the rectangle's edges, so insetting by half keeps the whole
        // line inside the view instead of half clipped.
        val inset = paint.strokeWidth / 2
        canvas.drawRect(inset, inset, width - inset, height - inset, paint)
    }
}
