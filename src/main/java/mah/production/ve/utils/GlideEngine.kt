/*
 * Plugs Glide into Matisse's ImageEngine for thumbnails: each one is decoded as a bitmap, sized to
 * a resize-by-resize square and center-cropped into the view.
 */
package mah.production.ve.utils

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zhihu.matisse.engine.ImageEngine

/** The picker's thumbnails, loaded by Glide (a video's first frame). */
class GlideEngine : ImageEngine {
    override fun loadThumbnail(context: Context, resize: Int, imageView: ImageView, uri: Uri) {
        Glide.with(context).asBitmap().load(uri).override(resize, resize).centerCrop().into(imageView)
    }
}
