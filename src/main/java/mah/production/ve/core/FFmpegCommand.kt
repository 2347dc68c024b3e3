package mah.production.ve.core

/**
 * ffmpeg options for the one-step tools, each a new list: the screen puts them between
 * `ffmpeg -i INPUT` and the output path.
 */
object FFmpegCommand {
    /** Drops the audio track and copies the pictures as they are. */
    val deleteVoice: ArrayList<String>
        get() = arrayListOf("-an", "-vcodec", "copy")

    /** Keeps only the audio, as MP3. */
    val getVoice: ArrayList<String>
        get() = arrayListOf("-vn", "-acodec", "libmp3lame")

    /** Plays pictures and sound backwards; ffmpeg holds the whole clip in memory for this. */
    val backRun: ArrayList<String>
        get() = arrayListOf("-vf", "reverse", "-af", "areverse")
}
