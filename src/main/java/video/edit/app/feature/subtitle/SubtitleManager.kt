/*
 * A process-wide registry in a singleton. add assigns an id and binds a TextView, and the update
 * methods record text, colour and font by id. Entries live in the public map for as long as the
 * process does.
 */
package video.edit.app.feature.subtitle

import android.widget.TextView

/** The subtitle screen's subtitles by id; updating an unknown id makes an entry without a view. */
object SubtitleManager {
    class SubtitleEntry(@JvmField val textView: TextView?) {
        var text: String = ""
        var color: String? = null // "#RRGGBB"
        var fontPath: String? = null
    }

    @JvmField
    val subtitles = HashMap<Int, SubtitleEntry>()

    /** Returns the new subtitle's id. */
    @JvmStatic
    fun add(textView: TextView): Int {
        // The new id is one past the largest key: 0 for an empty map, and 6 when the keys are 0
        // and 5.
        val id = (subtitles.keys.maxOrNull() ?: -1) + 1
        // The entry starts with the view's current text, so it matches what is on screen.
        subtitles[id] = SubtitleEntry(textView).apply { text = textView.text.toString() }
        return id
    }

    /**
     * Uses getOrPut, so an update for an id that was never added creates an entry with no TextView
     * instead of failing.
     */
    private fun entry(id: Int) = subtitles.getOrPut(id) { SubtitleEntry(null) }

    @JvmStatic
    fun updateText(id: Int, text: String) {
        entry(id).text = text
    }

    @JvmStatic
    fun updateColor(id: Int, color: String) {
        entry(id).color = color
    }

    @JvmStatic
    fun updateFont(id: Int, fontPath: String) {
        entry(id).fontPath = fontPath
    }
}
