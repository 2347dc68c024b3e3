/*
 * Flips by the current configuration rather than by stored state: landscape requests portrait, and
 * anything else requests landscape. The Activity comes from the button's context, not the clicked
 * view's, and a context with no Activity makes the click do nothing.
 */
package player.ui.controller.component;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import xyz.doikki.videoplayer.util.PlayerUtils;

/** Turns the button's screen between landscape and portrait. */
public class RotateClickListener implements View.OnClickListener {
    private final RotateButton button;

    public RotateClickListener(RotateButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        Activity activity = PlayerUtils.scanForActivity(button.getContext());
        if (activity == null) return;
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
