/*
 * Binds one VideoInfo into a list row. It picks a thumbnail and a badge icon by the item's type,
 * and sets a click listener that hands videoPath to an outside viewer through ACTION_VIEW. A null
 * type falls into the video branch, so only type 1 is handled as a GIF.
 */
package mah.production.ve.ui.home

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.util.Log
import mah.production.ve.R
import mah.production.ve.core.VideoInfo

class ProductionVideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val imageView: ImageView = itemView.findViewById(R.id.imageView)
    private val typeIcon: ImageView = itemView.findViewById(R.id.typeIcon)

    fun render(videoInfo: VideoInfo) {
        // type 1 is a GIF, anything else is played as a video
        if (videoInfo.type.let { it == null || it != 1 }) {
            // Videos show the first element of bitmap as their thumbnail, so that list must hold
            // at least one entry.
            imageView.setImageBitmap(videoInfo.bitmap[0])
            typeIcon.setImageResource(R.drawable.ic_play_button)
            itemView.setOnClickListener {
                val context = itemView.context
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // The MIME type given with the Uri lets the system pick an app that handles video
                // files.
                val type = "video/*"
                intent.setDataAndType(Uri.parse(videoInfo.videoPath), type)
                context.startActivity(intent)
            }
        } else {
            // GIFs skip the bitmap list and load straight from videoPath.
            imageView.setImageURI(Uri.parse(videoInfo.videoPath))
            typeIcon.setImageResource(R.drawable.ic_video_gif)
            itemView.setOnClickListener {
                val context = itemView.context
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val type = "image/gif"
                Log.d("ExportProductionAdapter", "===${videoInfo.videoPath}")
                intent.setDataAndType(Uri.parse(videoInfo.videoPath), type)
                context.startActivity(intent)
            }
        }
    }
}
