/*
 * One map from subtitle id to its TextView, kept in insertion order.
 */
package app.video.editor.feature.subtitle

import android.widget.TextView

/** The edit session's subtitles by id; the screen clears it when it goes. */
object SubtitleCache {
    val items = LinkedHashMap<Int, TextView>()
}
