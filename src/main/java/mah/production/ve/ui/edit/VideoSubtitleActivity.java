/*
 * Lets the user add a subtitle over a video. doOnCreate reads the "video_path" extra and gets a
 * BaseVideoEditModel, both of which initObserver and initLoad need; loading VideoInfo fills a
 * range seek bar with the duration, a strip of frame thumbnails and the menu items. Dragging the
 * range pauses the player and seeks it, and releasing seeks to the left value. The menu shows only
 * the subtitle tab, whose item edits a TextView registered in the static SubtitleManager; its
 * listener applies font, text and color changes to both the TextView and SubtitleManager.
 * SubtitleManager.subtitles is shared static state and is emptied when the screen is destroyed.
 */
package mah.production.ve.ui.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Log;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VERangeSeekBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import mah.production.ve.R;
import mah.production.ve.core.VideoInfo;
import mah.production.ve.framework.plugin.BasePlugin;
import mah.production.ve.plugin.VideoPlayerPlugin;
import mah.production.ve.plugin.menu.VideoEditMenuPlugin;
import mah.production.ve.ui.common.BaseVideoActivity;
import mah.production.ve.ui.common.BaseVideoEditModel;
import video.edit.app.feature.menu.SubtitleChangeListener;
import video.edit.app.feature.menu.SubtitleMenuItem;
import video.edit.app.feature.subtitle.SubtitleManager;

public final class VideoSubtitleActivity extends BaseVideoActivity {
    public HashMap viewCache;
    public VideoInfo videoInfo;
    public String videoPath;
    public BaseVideoEditModel viewModel;
    public final VideoPlayerPlugin playerPlugin = new VideoPlayerPlugin();
    public final VideoEditMenuPlugin menuPlugin = new VideoEditMenuPlugin();
    /**
     * Both stay -1 until onRangeChanged runs with a player; onStopTrackingTouch seeks to
     * startPosition.
     */
    public long startPosition = -1L;
    public long endPosition = -1L;

    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video_subtitle);
        Intent intent = this.getIntent();

        String path = intent.getStringExtra("video_path");
        this.videoPath = path;

        // The provider scopes the model to this activity, so it survives configuration changes.
        this.viewModel = new ViewModelProvider(this).get(BaseVideoEditModel.class);

    }

    @Override
    public void initObserver() {
        // Throws NullPointerException if doOnCreate has not set the model yet.
        BaseVideoEditModel model = this.viewModel;
        model.getVideoInfo().observe(this, new Observer<VideoInfo>() {

            @Override
            public final void onChanged(VideoInfo value) {
                VideoInfo it = value;
                VideoSubtitleActivity.this.videoInfo = it;
                ((VERangeSeekBar) VideoSubtitleActivity.this.findCachedViewById(R.id.rangeSeekBar)).setRange(0.0F, it.getDuration(), 1000.0F);
                ((VERangeSeekBar) VideoSubtitleActivity.this.findCachedViewById(R.id.rangeSeekBar)).setProgress(0.0F, it.getDuration());
                // Each bitmap gets an ImageView of width 0 and weight 1, so N frames share the
                // strip equally; with 10 frames each takes a tenth. Views are appended, so a
                // second emission adds another set.
                Iterator frameIterator = it.getBitmap().iterator();

                while (frameIterator.hasNext()) {
                    Bitmap bitmap = (Bitmap) frameIterator.next();
                    ImageView imageView = new ImageView(VideoSubtitleActivity.this);
                    imageView.setImageBitmap(bitmap);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
                    ((LinearLayout) VideoSubtitleActivity.this.findCachedViewById(R.id.imageWrapper)).addView(imageView, params);
                }

                BasePlayer player = VideoSubtitleActivity.this.playerPlugin.player;
                if (player != null) {
                    // Back to the start after loading.
                    player.seekTo(0L);
                }

                ProgressBar progressBar = (ProgressBar) VideoSubtitleActivity.this.findCachedViewById(R.id.progressBar);
                progressBar.setVisibility(View.GONE);
                // Passes the info into every menu item.
                VideoSubtitleActivity.this.menuPlugin.setVideoInfo(it);
            }

        });
    }

    @Override
    public void initView() {
        initActionBar(R.string.empty);
        // The player is built from the path read in doOnCreate.
        playerPlugin.initPlayer((PlayerView) findCachedViewById(R.id.simpleExoPlayerView), (PlayerControlView) findCachedViewById(R.id.exoPlayerControls), this.videoPath);
        ((VERangeSeekBar) findCachedViewById(R.id.rangeSeekBar)).setOnRangeChangedListener(new OnRangeChangedListener() {
            // Holds the isLeft flag from the last onStartTrackingTouch call, which picks which thumb's
            // value is used for seeking.
            private boolean isDragging;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                SimpleExoPlayer player = VideoSubtitleActivity.this.playerPlugin.player;
                if (player != null) {
                    VideoSubtitleActivity.this.startPosition = (long) leftValue;
                    VideoSubtitleActivity.this.endPosition = (long) rightValue;

                    // Seeks to the thumb whose drag last started: the left value if that drag
                    // began on the left thumb, otherwise the right. Before any drag the flag is
                    // false, so the right value is used. Values are truncated to long.
                    long seekPosition = this.isDragging ? (long) leftValue : (long) rightValue;
                    Log.d(VideoSubtitleActivity.this.tag, "===currentPosition=" + player.getCurrentPosition());

                    // No seek is issued while the player is idle,
                    // buffering or ended.
                    if (player.getPlaybackState() == Player.STATE_READY) {
                        Log.d(VideoSubtitleActivity.this.tag, "===seek=" + seekPosition);

                        // Pausing first keeps playback from moving on past the sought position.
                        player.setPlayWhenReady(false);
                        player.seekTo(seekPosition);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // On release it always seeks to the left value, whichever thumb was dragged.
                BasePlayer player = VideoSubtitleActivity.this.playerPlugin.player;
                if (player != null) {
                    player.seekTo(VideoSubtitleActivity.this.startPosition);
                }

                SimpleExoPlayer samePlayer = VideoSubtitleActivity.this.playerPlugin.player;
                if (samePlayer != null) {
                    samePlayer.setPlayWhenReady(false);
                }

            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                this.isDragging = isLeft;
            }
        });

        // Only SUBTITLE is listed, so setupItems hides the other tabs and opens the subtitle tab.
        menuPlugin.setupItems((ConstraintLayout) findCachedViewById(R.id.menuRootView), CollectionsKt.arrayListOf(new VideoEditMenuPlugin.MenuTab[]{VideoEditMenuPlugin.MenuTab.SUBTITLE}));
        SubtitleMenuItem subtitleItem = this.menuPlugin.subtitleItem;
        if (subtitleItem != null) {
            // The subtitle over the video is the one the menu edits.
            subtitleItem.edit(SubtitleManager.add((TextView) findCachedViewById(R.id.subtitleText)), "");
            // Each callback keys into SubtitleManager.subtitles by the id it receives.
            subtitleItem.subtitleChangeListener = new SubtitleChangeListener() {
                @Override
                public void onFontChanged(int id, String fontPath) {
                    // A null font path throws NullPointerException.
                    if (fontPath == null) {
                        Intrinsics.checkNotNullParameter(fontPath, "fontPath");
                        throw null;
                    } else {
                        try {
                            // The manager takes the new path before the typeface is built, so it
                            // keeps the path even if createFromFile then fails and the error is
                            // only printed.
                            SubtitleManager.updateFont(id, fontPath);
                            SubtitleManager.SubtitleEntry item = SubtitleManager.subtitles.get(id);
                            if (item != null) {
                                TextView textView = item.textView;
                                if (textView != null) {
                                    textView.setTypeface(Typeface.createFromFile(fontPath));
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onSubtitleChanged(int id, String subtitle) {
                    if (subtitle == null) {
                        Intrinsics.checkNotNullParameter(subtitle, "subtitle");
                        throw null;
                    } else {
                        // An id of -1 is ignored.
                        if (id != -1) {
                            SubtitleManager.SubtitleEntry item = SubtitleManager.subtitles.get(id);
                            if (item != null) {
                                TextView textView;
                                if ((textView = item.textView) != null) {
                                    textView.setText(subtitle);
                                    // A new text can change the view's size, so layout is
                                    // requested as well as a redraw.
                                    textView.requestLayout();
                                    textView.invalidate();
                                    // The manager's text is updated only when the entry has a
                                    // view.
                                    SubtitleManager.updateText(id, subtitle);
                                }
                            }
                        }

                    }
                }

                @Override
                public void onColorChanged(int id, int textColor) {
                    // textColor is a color resource id; the resolved ARGB value is masked to its
                    // low 24 bits and formatted as "#RRGGBB", so 0xFF112233 becomes "#112233" with
                    // alpha dropped.
                    Object[] formatArgs = new Object[]{ResourcesCompat.getColor(VideoSubtitleActivity.this.getResources(), textColor, VideoSubtitleActivity.this.getTheme()) & 16777215};
                    String format = "#%06X";
                    String color = String.format(format, formatArgs);

                    SubtitleManager.SubtitleEntry item = SubtitleManager.subtitles.get(id);
                    if (item != null) {
                        TextView textView;
                        if ((textView = item.textView) != null) {
                            textView.setTextColor(ResourcesCompat.getColor(getResources(), textColor, getTheme()));
                        }
                    }
                    // Unlike the text case, the manager's color is updated even when no entry or
                    // view exists for the id.
                    SubtitleManager.updateColor(id, color);
                }
            };
        }
    }

    /**
     * Same per-id cache as findViewById, keyed by id; a null result is retried on the next call.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void initLoad() {
        // Throws if doOnCreate has not set the model, and if the "video_path" extra was missing.
        BaseVideoEditModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        } else {
            String path = this.videoPath;
            if (path != null) {
                model.getVideoInfo(path);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("videoPath");
                throw null;
            }
        }
    }

    @Override
    public List<BasePlugin> initPlugins() {
        // Both plugins are returned for the base class to manage.
        return CollectionsKt.arrayListOf(new BasePlugin[]{playerPlugin, menuPlugin});
    }

    @Override
    protected void onDestroy() {
        // The static map outlives this activity, so its entries and their TextViews are dropped
        // here.
        super.onDestroy();
        // The subtitles' views go with the screen.
        SubtitleManager.subtitles.clear();
    }


}
