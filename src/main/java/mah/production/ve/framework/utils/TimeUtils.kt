/*
 * Formats milliseconds as clock text.
 */
package mah.production.ve.framework.utils

/** HH:MM:SS or MM:SS, with .mmm when has1000ms is set; ffmpeg reads both as a time. */
fun msToHourMinSec(ms: Long, hasHour: Boolean = true, has1000ms: Boolean = false): String {
    val s = ms / 1000
    // 3723456 ms gives 01:02:03, or 01:02:03.456 with has1000ms; without hours it gives 62:03,
    // because the minutes do not wrap at 60.
    val text = if (hasHour) String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
    else String.format("%02d:%02d", s / 60, s % 60)
    return if (has1000ms) String.format("%s.%03d", text, ms % 1000) else text
}
