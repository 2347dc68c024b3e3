/*
 * A 48 dp square image centered on the end edge. It starts hidden and shows and hides with the
 * controls through ControlComponent's defaults. It sets no click listener itself;
 * RotateClickListener takes the button so it can reach the screen through the button's context.
 */
package player.ui.controller.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import xyz.doikki.videocontroller.R;
import xyz.doikki.videoplayer.util.PlayerUtils;

/** A rotate button at the right edge, shown with the controls; the screen gives it its click. */
public class RotateButton extends AppCompatImageView implements ControlComponent {
    public RotateButton(@NonNull Context context) {
        super(context);
        int size = PlayerUtils.dp2px(context, 48);
        setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER_VERTICAL | Gravity.END));
        setScaleType(ScaleType.CENTER);
        setImageResource(R.drawable.dkplayer_ic_action_autorenew);
        setVisibility(GONE);
    }
}
