/*
 * Plays a chosen video, lets the user pick an audio file through RouteActivity, and on export runs
 * FFmpeg to either replace or mix the video's audio with that file. doOnCreate reads the video
 * path and creates the view model, initView wires the player plugin and the pick button, and
 * initLoad requests video info, which initObserver stores in video. onActivityResult resolves the
 * picked file into audioPath, and exportVideo needs both audioPath and video before it builds the
 * command. FFmpeg callbacks drive the ExportVideoDialog, and on finish the output is scanned,
 * saved to ProDatabase and handed to exportSuccess.
 */
package mah.production.ve.ui.edit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.Log

import mah.production.ve.core.VideoInfo
import mah.production.ve.repository.db.Production
import mah.production.ve.ui.common.BaseVideoActivity
import mah.production.ve.ui.common.BaseVideoEditModel
import mah.production.ve.ui.common.ExportVideoDialog

import media.picker.core.util.FilePathResolver

import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

import mah.production.ve.R
import mah.production.ve.framework.plugin.BasePlugin
import mah.production.ve.plugin.VideoPlayerPlugin
import mah.production.ve.repository.db.ProDatabase
import mah.production.ve.ui.home.RouteActivity

class VideoAddVoiceActivity : BaseVideoActivity() {
    lateinit var videoPath: String
    /**
     * Keyed by view id; a cached null is not trusted, because findCachedView looks the view up
     * again whenever the stored value is null.
     */
    val viewCache = HashMap<Int, View?>()
    /**
     * Set only in onActivityResult; exportVideo will not run while it is null or empty.
     */
    var audioPath: String? = null
    var video: VideoInfo? = null
    lateinit var viewModel: BaseVideoEditModel
    val playerPlugin = VideoPlayerPlugin()

    override fun initObserver() {
        // video stays null until getVideoInfo delivers a value.
        viewModel.videoInfo.observe(this, Observer {
            video = it
        })
    }

    override fun initPlugins(): List<BasePlugin> {
        return listOf(playerPlugin)
    }

    override fun initLoad() {
        // The result is not returned here but arrives through viewModel.videoInfo, which
        // initObserver watches.
        viewModel.getVideoInfo(videoPath)
    }

    override fun doOnCreate(savedInstanceState: Bundle?) {
        super.doOnCreate(savedInstanceState)
        setContentView(R.layout.activity_video_add_voice)
        // initView, initLoad and exportVideo all read this path.
        videoPath = intent.getStringExtra("video_path")
        viewModel =
            ViewModelProvider(this).get(BaseVideoEditModel::class.java)
    }

    override fun initView() {
        Log.d(tag, "videoPath: $videoPath")
        initActionBar(R.string.title_video_add_voice)
        val playerView =
            findCachedView(R.id.simpleExoPlayerView) as PlayerView
        val playerControlView =
            findCachedView(R.id.exoPlayerControls) as PlayerControlView
        // The same instance is returned from initPlugins, so the base activity and this setup
        // share one player.
        playerPlugin.run {
            initPlayer(playerView, playerControlView, videoPath)
        }

        (findCachedView(R.id.addVoice) as Button).setOnClickListener {
            // Open the route screen so the user can pick an audio file
            val activity: Activity = this@VideoAddVoiceActivity
            // Request code 0; onActivityResult never checks it, so any OK result with data is
            // treated as the picked audio.
            activity.startActivityForResult(
                Intent(activity, RouteActivity::class.java)
                    .putExtra("route_type_key", RouteActivity.ACTION_AUDIO_PICK)
                    .putExtra("target_class", null as Serializable?),
                0
            )
        }
    }

    override fun exportVideo() {
        // Covers both null and "" so the user gets a toast, while the null checks below return
        // silently.
        if (TextUtils.isEmpty(audioPath)) {
            Toast.makeText(this, R.string.please_select_audio_file, Toast.LENGTH_SHORT).show()
            return
        }


        // Local copies give smart-cast non-null values; if video info has not arrived yet, export
        // quietly does nothing.
        val audioPath = this.audioPath ?: return
        val videoInfo = this.video ?: return

        exportVideoDialog =
            ExportVideoDialog(this).also {
                // The preview is the first entry of videoInfo.bitmap, so that list must not be
                // empty.
                it.show(videoInfo.width, videoInfo.height, videoInfo.bitmap[0])
            }

        val outputParent =
            File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "JJ-Video/"
            )
        if (!outputParent.exists()) {
            outputParent.mkdirs()
        }
        // Named from the current milliseconds, so a clock value of 123 gives SC-123.mp4 in the
        // movies folder.
        val tempOutputFile = File(
            outputParent,
            "SC-".plus(System.currentTimeMillis()).plus(".mp4")
        ).absolutePath



        val commands: ArrayList<String> =
            arrayListOf()
        // The argument list starts with the program name, like a full command line.
        commands.add("ffmpeg")


        commands.add("-i")
        // Input 0 is the video and input 1 the picked audio; the map and filter labels below refer
        // to these indexes.
        commands.add(videoPath)
        commands.add("-i")
        commands.add(audioPath)
        val replaceSourceAudio = findCachedView(R.id.replaceSourceAudio) as Switch
        if (replaceSourceAudio.isChecked) {
            // Keep the video stream and replace its audio with the selected file

            commands.add("-c:v")
            // Copying the video stream avoids re-encoding it; only the audio is encoded, to AAC.
            commands.add("copy")


            commands.add("-c:a")
            commands.add("aac")


            commands.add("-map")
            // Takes the first video stream of input 0 and the first audio stream of input 1, so
            // the original audio is dropped.
            commands.add("0:v:0")
            commands.add("-map")
            commands.add("1:a:0")


        } else {
            // Mix the original audio with the selected file

            commands.add("-filter_complex")
            // amerge joins the original audio and the picked audio into one multichannel stream.
            commands.add("[0:a][1:a]amerge")


            commands.add("-preset")
            commands.add("ultrafast")
        }

        // Output stops when the shorter stream ends, so a long audio track is cut to the video and
        // a short one cuts the video.
        commands.add("-shortest")
        commands.add(tempOutputFile)

        Log.d(tag, "FFmpeg commands: ".plus(commands.joinToString(" ")))
        val commandArray = commands.toTypedArray()
        exportDisposable = RxFFmpegInvoke.getInstance()
            .runCommandRxJava(commandArray)
            .subscribeWith(object : RxFFmpegSubscriber() {
                override fun onError(message: String) {
                    Log.d(tag, "FFmpeg onError ".plus(message))
                    // The dialog closes and FFmpeg's raw message is shown to the user.
                    exportVideoDialog?.dismiss()
                    Toast.makeText(this@VideoAddVoiceActivity, message, Toast.LENGTH_SHORT).show()
                }

                override fun onFinish() {
                    Log.d(tag, "FFmpeg onFinish")
                    // Let the media scanner pick up the new file
                    val sendBroadcast = {
                        val path = tempOutputFile
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        intent.data = Uri.fromFile(File(path))
                        baseContext.sendBroadcast(intent)
                    }
                    sendBroadcast()

                    val production =
                        Production(path = tempOutputFile)
                    // The record is saved before exportSuccess receives the same Production.
                    ProDatabase.insertPro(production)
                    exportVideoDialog?.finishProgress()
                    exportSuccess(production)
                }

                override fun onProgress(progress: Int, progressTime: Long) {
                    // Divides by 1,000,000 to log seconds, so a progressTime of 2,500,000 logs
                    // 2.5.
                    Log.d(tag, "FFmpeg 已处理progressTime:" + (progressTime / 1000000.0) + "秒")
                    // Progress is passed on unchanged, only widened to Double.
                    exportVideoDialog?.setProgress(
                        progress.toDouble()
                    )
                }

                override fun onCancel() {
                    Log.d(tag, "FFmpeg onCancel")
                }
            })
    }

    /**
     * Does one findViewById per id and reuses the result; callers cast with as, which needs the
     * view to exist in the layout.
     */
    fun findCachedView(id: Int): View? {
        val cache = viewCache
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        return view
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The route result carries a URI string, which FilePathResolver turns into a file path
            // that FFmpeg can open.
            val new_file_path = data.getStringExtra(RouteActivity.KEY_RESULT_FILE_PATH)
            val resultUri = Uri.parse(new_file_path)
            audioPath = FilePathResolver.getPath(this, resultUri)
            (findCachedView(R.id.audioFileName) as TextView).text =
                audioPath?.substringAfterLast(
                    "/",
                    ""
                )

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dialog is dismissed here so it does not outlive the activity window.
        exportVideoDialog?.dismiss()
    }


}
