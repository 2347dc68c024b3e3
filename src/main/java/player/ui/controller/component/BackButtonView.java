/*
 * A 48 dp square image in the top-start corner. It starts hidden and, through ControlComponent's
 * defaults, shows and hides with the player controls. A tap finds the Activity behind the context
 * and calls its onBackPressed.
 */
package player.ui.controller.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import xyz.doikki.videocontroller.R;
import xyz.doikki.videoplayer.util.PlayerUtils;

/** A back arrow at the top left, shown with the controls; a tap is the back key. */
public class BackButtonView extends AppCompatImageView implements ControlComponent {
    public BackButtonView(@NonNull Context context) {
        super(context);
        int size = PlayerUtils.dp2px(context, 48);
        setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START));
        setScaleType(ScaleType.CENTER);
        setImageResource(R.drawable.dkplayer_ic_action_arrow_back);
        setVisibility(GONE);
        setOnClickListener(v -> PlayerUtils.scanForActivity(getContext()).onBackPressed());
    }
}
