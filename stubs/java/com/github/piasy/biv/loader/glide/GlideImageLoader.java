// Stand-in for BigImageViewer's GlideImageLoader (not served): loads the image with Glide.
package com.github.piasy.biv.loader.glide;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.github.piasy.biv.loader.ImageLoader;

public final class GlideImageLoader implements ImageLoader {
    private final RequestManager requestManager;

    private GlideImageLoader(Context context) {
        requestManager = Glide.with(context);
    }

    public static GlideImageLoader with(Context context) {
        return new GlideImageLoader(context);
    }

    @Override
    public void loadImage(Uri uri, ImageView into) {
        // Glide draws the image straight into the view here, while BigImageViewer's loader
        // downloads the image to a cache file and reports that file through a callback.
        requestManager.load(uri).into(into);
    }
}
