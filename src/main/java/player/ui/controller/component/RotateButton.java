package player.ui.controller.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import xyz.doikki.videocontroller.R;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;

/** A rotate button at the right edge, shown with the controls; the screen gives it its click. */
public class RotateButton extends AppCompatImageView implements IControlComponent {
    public RotateButton(@NonNull Context context) {
        super(context);
        int size = PlayerUtils.dp2px(context, 48);
        setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER_VERTICAL | Gravity.END));
        setScaleType(ScaleType.CENTER);
        setImageResource(R.drawable.dkplayer_ic_action_autorenew);
        setVisibility(GONE);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        if (isLocked) setVisibility(GONE);
    }
}
