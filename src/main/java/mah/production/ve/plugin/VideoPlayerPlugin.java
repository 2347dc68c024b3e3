/*
 * Owns the screen's ExoPlayer. initPlayer builds it for one local file and ties it to the views,
 * onPause pauses it, and onDestroy releases it.
 */
package mah.production.ve.plugin;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;

import mah.production.ve.framework.plugin.BasePlugin;

/** Plays one video file in a PlayerView with its PlayerControlView. */
public class VideoPlayerPlugin extends BasePlugin {
    public SimpleExoPlayer player;

    public void initPlayer(PlayerView playerView, PlayerControlView controls, String path) {
        player = new SimpleExoPlayer.Builder(playerView.getContext()).build();
        // The separate controls view drives playback, and a timeout of 0 keeps it always shown.
        playerView.setUseController(false);
        playerView.setPlayer(player);
        controls.setPlayer(player);
        controls.setShowTimeoutMs(0);
        controls.show();
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
        // Loads the file without starting playback, because play-when-ready is still off.
        player.prepare();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    @Override
    public void onPause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            // Set to null after release, so code that checks player, such as the timer tick, stops
            // using it.
            player = null;
        }
        super.onDestroy();
    }
}
