package mah.production.ve.core

import android.graphics.Bitmap

/** duration is in ms; bitmap holds the frames taken along the video; type 1 is a GIF. */
data class VideoInfo(
    val width: Int,
    val height: Int,
    val duration: Long,
    val bitmap: List<Bitmap>,
    val videoPath: String,
    val type: Int = 0
)
