/*
 * Fixed ffmpeg option lists for removing audio, extracting audio and reversing a clip.
 */
package mah.production.ve.core

/** ffmpeg options for the one-step tools, each a new list, put between `ffmpeg -i INPUT` and the output. */
object FFmpegCommand {
    /**
     * Drops the audio and copies the video stream without re-encoding.
     */
    val deleteVoice: ArrayList<String>
        get() = arrayListOf("-an", "-vcodec", "copy")

    /**
     * Drops the video and encodes the audio to MP3 with libmp3lame.
     */
    val getVoice: ArrayList<String>
        get() = arrayListOf("-vn", "-acodec", "libmp3lame")

    /** ffmpeg holds the whole clip in memory for this. */
    val backRun: ArrayList<String>
        get() = arrayListOf("-vf", "reverse", "-af", "areverse")
}
