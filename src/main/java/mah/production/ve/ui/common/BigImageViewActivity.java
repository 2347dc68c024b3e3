package mah.production.ve.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.github.piasy.biv.view.BigImageView;

import i.c.a.i_2;

import java.io.File;
import java.util.HashMap;

import l.o.c.g_2;
import l.s.f_2;

import mah.production.ve.R;
import video.edit.app.base.BaseActivity;

/**
 * Shows one image whose file path comes in the "image_path" extra written by start().
 */
public final class BigImageViewActivity extends BaseActivity {
    public HashMap _$_findViewCache;

    @Override
    public void initContent(Bundle savedInstanceState) {
        i.h.a.a.d.b.a imageLoader = new i.h.a.a.d.b.a(this, null);
        // This is installed before setContentView, so it is already set when the layout's views
        // are created.
        i.h.a.a.a.b = new i.h.a.a.a(imageLoader);
        setContentView(R.layout.activity_big_image_view);
        BaseActivity.setupToolbar$default(this, Integer.valueOf(R.string.empty), 0, false, 6, null);
        String imagePath = this.getIntent().getStringExtra("image_path");

        g_2.a(imagePath, "imagePath");

        // A path matched here goes to the plain ImageView and the BigImageView is hidden. Any
        // other path goes to BigImageView as a file Uri, with the ImageView hidden.
        if (f_2.a(imagePath, "gif", false, 2)) {
            i_2 requestBuilder = i.c.a.b.a(this).b();
            requestBuilder.I = imagePath;
            requestBuilder.L = true;
            requestBuilder.a((ImageView) this._$_findCachedViewById(R.id.imageView));
            g_2.a((ImageView) this._$_findCachedViewById(R.id.imageView), "imageView");
            ((ImageView) this._$_findCachedViewById(R.id.imageView)).setVisibility(View.VISIBLE);
            g_2.a((BigImageView) this._$_findCachedViewById(R.id.mBigImage), "mBigImage");
            ((BigImageView) this._$_findCachedViewById(R.id.mBigImage)).setVisibility(View.GONE);
        } else {
            ((BigImageView) this._$_findCachedViewById(R.id.mBigImage)).showImage(Uri.fromFile(new File(imagePath)));
            g_2.a((ImageView) this._$_findCachedViewById(R.id.imageView), "imageView");
            ((ImageView) this._$_findCachedViewById(R.id.imageView)).setVisibility(View.GONE);
            g_2.a((BigImageView) this._$_findCachedViewById(R.id.mBigImage), "mBigImage");
            ((BigImageView) this._$_findCachedViewById(R.id.mBigImage)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * A lookup that finds nothing stores null. Because get() then returns null, that id is looked
     * up again on every call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        Object view = this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return (View) view;
    }


    /**
     * A null context or path throws before any intent is built.
     */
    public static final void start(Context context, String imagePath) {
        if (context == null) {
            g_2.a("context");
            throw null;
        }
        if (imagePath == null) {
            g_2.a("imagePath");
            throw null;
        }
        context.startActivity((new Intent(context, BigImageViewActivity.class)).putExtra("image_path", imagePath));
    }


}
