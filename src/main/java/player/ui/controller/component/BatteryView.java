/*
 * A white text in the top-end corner that starts hidden. It replaces ControlComponent's visibility
 * default: each time the controls show or hide it reads the battery again. It stays hidden
 * whenever no level can be read.
 */
package player.ui.controller.component;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import xyz.doikki.videoplayer.util.PlayerUtils;

/** The battery level at the top right, read each time the controls show. */
public class BatteryView extends AppCompatTextView implements ControlComponent {
    public BatteryView(@NonNull Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        int padding = PlayerUtils.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);
        setTextColor(Color.WHITE);
        setVisibility(GONE);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // The sticky broadcast holds the last level; no receiver is kept.
        Intent battery = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // -1 marks a missing reading.
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The later checks need level 0 or more and scale above 0, which also avoids dividing by
        // zero. The level is scaled to a truncated percent; for example, 45 of 50 gives 90%, and 2
        // of 3 gives 66%.
        if (level >= 0 && scale > 0) setText(level * 100 / scale + "%");
        setVisibility(isVisible && level >= 0 && scale > 0 ? VISIBLE : GONE);
    }
}
