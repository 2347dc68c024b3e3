/*
 * Plays a video full screen with ExoPlayer. onCreate reads the path from the "video_path" intent
 * extra and builds an HLS media source over an HTTP data source. It prepares one SimpleExoPlayer
 * with that source and hands it to both a standalone control view and the player view, whose own
 * controller is turned off. Views are fetched through a lazily created id-to-view map, and
 * onDestroy releases the player that onCreate built.
 */
package mah.production.ve.ui.player;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.HashMap;

import mah.production.ve.framework.BaseActivity;

import mah.production.ve.R;

public final class DashPlayerActivity extends BaseActivity {
    /**
     * Created in onCreate and released in onDestroy, so onDestroy relies on onCreate having
     * reached the builder call.
     */
    public SimpleExoPlayer player;
    public String videoPath;
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_player);
        // The HLS source below is parsed from this value, so the activity expects the extra to be
        // set by whoever starts it.
        videoPath = getIntent().getStringExtra("video_path");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                                         View.SYSTEM_UI_FLAG_IMMERSIVE |
                                                         View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                                         View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                                         View.SYSTEM_UI_FLAG_FULLSCREEN);

        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "jj"));
        DashMediaSource liveMediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("http://live.example//live//100016.flv?wsSecret=YOUR_WS_SECRET&wsABSTime=1585765436"));
        // The path is always treated as HLS, whatever its extension, because this is the source
        // passed to prepare.
        HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoPath));
        player = new SimpleExoPlayer.Builder(this).build();
        // 將player 的 control view 替換成 PlayerControlView 內有
        ((PlayerControlView) findCachedViewById(R.id.exoPlayerControls)).setPlayer(player);
        // Both the control view and the player view are attached to this same player, so their
        // buttons and surface act on one playback.
        player.prepare(videoSource);
        ((PlayerView) findCachedViewById(R.id.simpleExoPlayerView)).setUseController(false);
        ((PlayerView) findCachedViewById(R.id.simpleExoPlayerView)).setPlayer(player);
        // Playback begins as soon as the prepared source has buffered enough.
        player.setPlayWhenReady(true);
    }

    // Looks a view up once and keeps it for later calls
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        // A null from findViewById is stored as well, and a stored null reads back as null, so an
        // id absent from the layout is looked up again on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is not cleared after release, so the instance must not be used again.
        player.release();
    }

}
