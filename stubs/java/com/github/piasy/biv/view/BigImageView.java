// Stand-in for BigImageViewer's BigImageView (not served): a plain view that shows the image file
// fitted to its size (no tiled decoding, no zoom), loaded by BigImageViewer's image loader.
package com.github.piasy.biv.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.piasy.biv.BigImageViewer;

public class BigImageView extends FrameLayout {
    final ImageView imageView;

    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showImage(Uri uri) {
        BigImageViewer.imageLoader().loadImage(uri, imageView);
    }
}
