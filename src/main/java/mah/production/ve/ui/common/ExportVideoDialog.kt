/*
 * A progress dialog that cannot be cancelled. show builds it at 0 %, setProgress updates the bar
 * and text, and only dismiss closes it.
 */
package mah.production.ve.ui.common

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import mah.production.ve.R

/** The export's progress: the video's first frame and a bar from 0 to 100 %. */
class ExportVideoDialog(private val context: Context) {
    private var dialog: Dialog? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView

    fun show(width: Int, height: Int, bitmap: Bitmap?) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_export_video, null)
        view.findViewById<ImageView>(R.id.exportPreview).apply {
            // The bitmap may be null, which leaves the preview empty.
            setImageBitmap(bitmap)
            // Keeps the video's shape at the preview's width.
            adjustViewBounds = width > 0 && height > 0
        }
        progressBar = view.findViewById(R.id.exportProgressBar)
        progressText = view.findViewById(R.id.exportProgressText)
        setProgress(0.0)
        dialog = AlertDialog.Builder(context)
            .setTitle(R.string.exporting)
            .setView(view)
            .setCancelable(false)
            .show()
    }

    /**
     * show must run first, because it finds the bar and the text.
     */
    fun setProgress(progress: Double) {
        // Truncates, then clamps: 57.9 shows 57, 130 shows 100, and a negative value shows 0.
        val percent = progress.toInt().coerceIn(0, 100)
        progressBar.progress = percent
        progressText.text = context.getString(R.string.export_progress, percent)
    }

    fun finishProgress() {
        setProgress(100.0)
    }

    fun dismiss() {
        dialog?.dismiss()
        // Set to null, so dismissing again does nothing.
        dialog = null
    }
}
