// Stand-in for Matisse's ImageEngine (not served): how the picker loads a file's thumbnail.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Matisse's loadThumbnail also takes a placeholder Drawable, and its engine has further loaders
 * for full images and GIFs, which this stub leaves out.
 */
public interface ImageEngine {
    void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri);
}
