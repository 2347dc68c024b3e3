/*
 * Adds one switch to DKPlayer's prepare view. With isPrepareView false, reaching the idle state
 * hides the view right after the parent handles that state, overriding whatever the parent showed.
 */
package player.ui.controller.component;

import android.content.Context;

import androidx.annotation.NonNull;

import xyz.doikki.videoplayer.player.VideoView;

/** DKPlayer's prepare view: loading, the mobile-network warning and, as a cover, click-to-play. */
public class PrepareView extends xyz.doikki.videocontroller.component.PrepareView {
    /** False when playback starts by itself: the view never shows as the click-to-play cover. */
    public boolean isPrepareView = true;

    public PrepareView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        if (!isPrepareView && playState == VideoView.STATE_IDLE) {
            setVisibility(GONE);
        }
    }
}
