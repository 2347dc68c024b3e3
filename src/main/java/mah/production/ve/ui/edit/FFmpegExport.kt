/*
 * Runs an export as a chain of ffmpeg commands, one after another, behind one progress bar. When
 * the last command finishes, the output is recorded as a video production, offered to the gallery
 * and passed to exportSuccess. Every step's subscription goes into one CompositeDisposable, stored
 * as exportDisposable, so one dispose ends the chain.
 */
package mah.production.ve.ui.edit

import android.util.Log
import android.widget.Toast
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import io.reactivex.disposables.CompositeDisposable
import mah.production.ve.R
import mah.production.ve.core.VideoInfo
import mah.production.ve.framework.utils.AlbumUtils
import mah.production.ve.repository.db.ProDatabase
import mah.production.ve.repository.db.Production
import mah.production.ve.ui.common.BaseVideoActivity
import mah.production.ve.ui.common.ExportVideoDialog

/**
 * Runs the commands in turn, then offers outPath; an error stops it. durationMs is for progress.
 * The screen stops it when it closes, or when a new export starts.
 */
fun BaseVideoActivity.exportWithFFmpeg(
    commands: List<List<String>>, outPath: String, durationMs: Long, preview: VideoInfo
) {
    // Ends any earlier export and closes its dialog before this one takes their place.
    exportDisposable?.dispose()
    exportVideoDialog?.dismiss()
    exportVideoDialog = ExportVideoDialog(this).apply { show(preview.width, preview.height, preview.bitmap.firstOrNull()) }
    val disposables = CompositeDisposable()
    exportDisposable = disposables
    // Microseconds covered by finished steps, each counted at its last reported progressTime.
    var doneUs = 0L
    fun run(step: Int) {
        Log.d(tag, "FFmpeg commands: ${commands[step].joinToString(" ")}")
        disposables.add(RxFFmpegInvoke.getInstance().runCommandRxJava(commands[step].toTypedArray())
            .subscribeWith(object : RxFFmpegSubscriber() {
                private var stepUs = 0L

                override fun onFinish() {
                    if (step + 1 < commands.size) {
                        doneUs += stepUs
                        // Runs from the finish callback, so a step starts only after the previous
                        // command has ended.
                        run(step + 1)
                        return
                    }
                    AlbumUtils.scanFile(baseContext, outPath)
                    val production = Production(path = outPath)
                    ProDatabase.insertPro(production)
                    exportVideoDialog?.finishProgress()
                    exportSuccess(production)
                }

                override fun onProgress(progress: Int, progressTime: Long) {
                    // progressTime is in microseconds; the bar shows at least 3 % once ffmpeg runs.
                    stepUs = progressTime
                    // With durationMs 10000, a second step at 2,000,000 µs after a first step that
                    // reached 6,000,000 gives (6,000,000 + 2,000,000) × 100 / 10,000,000 = 80 %.
                    val percentage = (doneUs + progressTime) * 100.0 / (durationMs * 1000).coerceAtLeast(1)
                    exportVideoDialog?.setProgress(percentage.coerceAtLeast(3.0))
                }

                override fun onCancel() {}

                override fun onError(message: String) {
                    // No further step runs after an error, because only onFinish starts the next
                    // one.
                    Log.d(tag, "FFmpeg onError $message")
                    exportVideoDialog?.dismiss()
                    Toast.makeText(this@exportWithFFmpeg, getString(R.string.export_failed, message), Toast.LENGTH_LONG).show()
                }
            }))
    }
    run(0)
}
