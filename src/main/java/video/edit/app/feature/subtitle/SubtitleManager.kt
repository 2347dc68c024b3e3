package video.edit.app.feature.subtitle

import android.widget.TextView

/**
 * The subtitle screen's subtitles by id: each one's view, and the text, colour ("#RRGGBB") and
 * font file it keeps. An update for an id with no entry makes one without a view.
 */
object SubtitleManager {
    class SubtitleEntry(@JvmField val textView: TextView?) {
        var text: String = ""
        var color: String? = null
        var fontPath: String? = null
    }

    @JvmField
    val subtitles = HashMap<Int, SubtitleEntry>()

    /** Keeps textView as a new subtitle; returns its id. */
    @JvmStatic
    fun add(textView: TextView): Int {
        val id = (subtitles.keys.maxOrNull() ?: -1) + 1
        subtitles[id] = SubtitleEntry(textView).apply { text = textView.text.toString() }
        return id
    }

    @JvmStatic
    fun updateText(id: Int, text: String) {
        subtitles.getOrPut(id) { SubtitleEntry(null) }.text = text
    }

    @JvmStatic
    fun updateColor(id: Int, color: String) {
        subtitles.getOrPut(id) { SubtitleEntry(null) }.color = color
    }

    @JvmStatic
    fun updateFont(id: Int, fontPath: String) {
        subtitles.getOrPut(id) { SubtitleEntry(null) }.fontPath = fontPath
    }
}
