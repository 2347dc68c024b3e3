// Stand-in for BigImageViewer's ImageLoader (not served): puts the image at a Uri into a view.
package com.github.piasy.biv.loader;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(Uri uri, ImageView into);
}
