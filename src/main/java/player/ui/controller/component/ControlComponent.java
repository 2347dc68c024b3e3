/*
 * Gives DKPlayer's IControlComponent defaults, so the views here implement only what they change.
 * attach and the play-state, player-state and progress callbacks do nothing. getView casts the
 * implementer, so it must be a View. Visibility follows the controls, and locking hides the view;
 * unlocking leaves it hidden until the controls next show.
 */
package player.ui.controller.component;

import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.NonNull;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/** A view that shows with the controls and hides while they are locked. */
interface ControlComponent extends IControlComponent {
    @Override
    default void attach(@NonNull ControlWrapper controlWrapper) {
    }

    @Override
    default View getView() {
        return (View) this;
    }

    @Override
    default void onVisibilityChanged(boolean isVisible, Animation anim) {
        getView().setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    default void onPlayStateChanged(int playState) {
    }

    @Override
    default void onPlayerStateChanged(int playerState) {
    }

    @Override
    default void setProgress(int duration, int position) {
    }

    @Override
    default void onLockStateChanged(boolean isLocked) {
        if (isLocked) getView().setVisibility(View.GONE);
    }
}
