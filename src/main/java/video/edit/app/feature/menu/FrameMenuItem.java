/*
 * Only prepares the frame bar when the menu is inflated and forwards no bar events, so the chosen
 * rate stays in the public seekBar.
 */
package video.edit.app.feature.menu;

import android.view.View;
import android.view.ViewStub;

import com.jaygoo.widget.RangeSeekBar;

import mah.production.ve.R;
import mah.production.ve.plugin.menu.VideoEditMenuPlugin;

/** The frame rate menu: a bar from 1 to 25 frames a second, starting at 7. */
public final class FrameMenuItem extends MenuItem {
    public RangeSeekBar seekBar;

    public FrameMenuItem(VideoEditMenuPlugin.MenuTab tab, View tabView, ViewStub viewStub) {
        super(tab, tabView, viewStub);
    }

    @Override
    protected void onMenuInflated(View menuView) {
        seekBar = menuView.findViewById(R.id.frameSeekBar);
        seekBar.setRange(1f, 25f);
        seekBar.setProgress(7f);
        // The label is written once to match the starting 7; this class registers no listener that
        // would change it.
        seekBar.setIndicatorText(menuView.getContext().getString(R.string.frame_sec, "7"));
    }
}
