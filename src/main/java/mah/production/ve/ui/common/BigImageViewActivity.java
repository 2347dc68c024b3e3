/*
 * Shows a local image file full screen, taking its path from the "image_path" intent extra that
 * start puts there. Paths ending in "gif" are played by Glide in a plain ImageView and everything
 * else goes to BigImageView as a file Uri; whichever view is not used is hidden.
 * findCachedViewById remembers each findViewById result by id.
 */
package mah.production.ve.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.github.piasy.biv.view.BigImageView;

import java.io.File;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import mah.production.ve.R;
import mah.production.ve.framework.BaseActivity;

public final class BigImageViewActivity extends BaseActivity {
    public HashMap viewCache;

    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        GlideImageLoader imageLoader = GlideImageLoader.with(this);
        // The loader is set before setContentView inflates the layout that holds the BigImageView.
        BigImageViewer.initialize(imageLoader);
        setContentView(R.layout.activity_big_image_view);
        initActionBar(R.string.empty);
        // A missing extra gives null here, and the endsWith call below then throws
        // NullPointerException.
        String imagePath = this.getIntent().getStringExtra("image_path");

        // The suffix test is case-sensitive, so "photo.GIF" goes to BigImageView.
        if (imagePath.endsWith("gif")) {
            Glide.with(this).asGif().load(imagePath).into((ImageView) this.findCachedViewById(R.id.imageView));
            ((ImageView) this.findCachedViewById(R.id.imageView)).setVisibility(View.VISIBLE);
            ((BigImageView) this.findCachedViewById(R.id.mBigImage)).setVisibility(View.GONE);
        } else {
            ((BigImageView) this.findCachedViewById(R.id.mBigImage)).showImage(Uri.fromFile(new File(imagePath)));
            ((ImageView) this.findCachedViewById(R.id.imageView)).setVisibility(View.GONE);
            ((BigImageView) this.findCachedViewById(R.id.mBigImage)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null lookup is stored too, but since get then returns null it is looked up again on the
     * next call.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        Object view = this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return (View) view;
    }


    /**
     * Null context or path throws NullPointerException before any intent is built.
     */
    public static final void start(Context context, String imagePath) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (imagePath == null) {
            Intrinsics.checkNotNullParameter(imagePath, "imagePath");
            throw null;
        }
        context.startActivity((new Intent(context, BigImageViewActivity.class)).putExtra("image_path", imagePath));
    }


}
