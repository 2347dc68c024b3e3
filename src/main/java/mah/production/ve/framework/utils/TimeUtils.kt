package mah.production.ve.framework.utils

/**
 * Formats milliseconds as HH:MM:SS (or MM:SS without the hour), with .mmm when has1000ms is set;
 * ffmpeg reads both forms as a time.
 */
fun msToHourMinSec(ms: Long, hasHour: Boolean = true, has1000ms: Boolean = false): String {
    val totalSeconds = ms / 1000
    val hours = totalSeconds / 3600
    val minutes = if (hasHour) totalSeconds / 60 % 60 else totalSeconds / 60
    val seconds = totalSeconds % 60
    val text = if (hasHour) String.format("%02d:%02d:%02d", hours, minutes, seconds)
    else String.format("%02d:%02d", minutes, seconds)
    return if (has1000ms) String.format("%s.%03d", text, ms % 1000) else text
}
