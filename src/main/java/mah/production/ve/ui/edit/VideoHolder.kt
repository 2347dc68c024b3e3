/*
 * Binds one video in a draggable list, labelling it with its position plus one and showing its
 * first frame as a thumbnail.
 */
package mah.production.ve.ui.edit

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder

import mah.production.ve.R
import mah.production.ve.core.VideoInfo

class VideoHolder(v: View) : AbstractDraggableItemViewHolder(v) {

    private val name: TextView = v.findViewById(R.id.name)
    private val image: ImageView = v.findViewById(R.id.imageView)

    fun render(video: VideoInfo, position: Int) {
        // Position 0 shows "1".
        name.text = (position + 1).toString()
        // Holders are reused, so a video with no frames clears the image rather than keeping an
        // earlier item's thumbnail.
        if (video.bitmap.isNotEmpty())
            image.setImageBitmap(video.bitmap[0])
        else
            image.setImageBitmap(null)
    }
}
