/*
 * Keeps the subtitle TextViews on the canvas in step with the subtitle menu, which reports text,
 * colour and font for an id through the listener methods. Text for an id with no view makes a new
 * view through add, which selects it and passes its id back to the menu. Tapping a view on the
 * canvas sends its id and text back to the menu. The views live in SubtitleCache, so they outlast
 * this object until that map is cleared.
 */
package app.video.editor.feature.subtitle

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import mah.production.ve.R
import mah.production.ve.plugin.menu.VideoEditMenuPlugin
import mah.production.ve.view.StickerPanelLayout
import video.edit.app.feature.menu.SubtitleChangeListener

/** Subtitles as TextViews in canvasView: typing with none selected adds one, emptying its text removes it. */
class SubtitleData(val context: Context, val canvasView: StickerPanelLayout, private val menuPlugin: VideoEditMenuPlugin) :
    SubtitleChangeListener {
    /**
     * A view onto the shared map, not a copy, so every SubtitleData reads and changes the same
     * entries.
     */
    val items: MutableMap<Int, TextView> get() = SubtitleCache.items
    // The last picked, for new ones.
    private var textColor = R.color.subtitle_white
    private var fontPath: String? = null

    init {
        // A view that is not in the map gives id -1, which the menu gets with empty text.
        canvasView.onSelect = { view ->
            val id = items.entries.firstOrNull { it.value == view }?.key ?: -1
            menuPlugin.subtitleItem?.edit(id, items[id]?.text ?: "")
        }
    }

    override fun onSubtitleChanged(id: Int, subtitle: String) {
        val view = items[id]
        if (view == null) {
            // An unknown id with empty text does nothing, and the new view takes its id from add,
            // not from this id.
            if (subtitle.isNotEmpty()) add(subtitle)
        } else if (subtitle.isEmpty()) {
            canvasView.removeView(view)
            items.remove(id)
            // With the menu's id back at -1, its next non-empty text adds a new subtitle.
            menuPlugin.subtitleItem?.subtitleId = -1
        } else {
            view.text = subtitle
        }
    }

    override fun onColorChanged(id: Int, textColor: Int) {
        // A colour resource id, not a colour. It is resolved here for an existing view and in add
        // for new ones.
        this.textColor = textColor
        items[id]?.setTextColor(ContextCompat.getColor(context, textColor))
    }

    override fun onFontChanged(id: Int, fontPath: String) {
        this.fontPath = fontPath
        items[id]?.typeface = Typeface.createFromFile(fontPath)
    }

    private fun add(subtitle: String) {
        // One past the highest id in use: an empty map gives 0, and keys {0, 2} give 3, so a gap
        // left by a removed subtitle is not filled.
        val id = (items.keys.maxOrNull() ?: -1) + 1
        // 4 dp in pixels; at density 2.5 this is 10.
        val padding = (4 * context.resources.displayMetrics.density).toInt()
        val view = TextView(context).apply {
            text = subtitle
            textSize = 24f
            setTextColor(ContextCompat.getColor(context, textColor))
            fontPath?.let { typeface = Typeface.createFromFile(it) }
            setBackgroundResource(R.drawable.bg_subtitle)
            setPadding(padding, padding, padding, padding)
        }
        items[id] = view
        canvasView.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Selecting the view and passing its id makes the menu's next edits apply to it.
        canvasView.select(view)
        menuPlugin.subtitleItem?.subtitleId = id
    }

    /** A subtitle drawn to the PNG at path, to lay at x, y of the video with that size. */
    class SubtitleItem(val path: String, val x: Int, val y: Int, val width: Int, val height: Int)
}
