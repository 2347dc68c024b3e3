package app.video.editor.feature.subtitle

import android.widget.TextView

/** The subtitles of the edit session, by id; the screen clears it when it goes. */
object SubtitleCache {
    val items = LinkedHashMap<Int, TextView>()
}
