/*
 * Sets up the size bar when MenuItem inflates the menu, then stands between the bar and
 * rangeListener. Each change relabels the thumb in pixels from videoInfo, and all three bar
 * callbacks pass on unchanged. When videoInfo arrives late, the bar's current value is set again
 * so the label and the listener catch up.
 */
package video.edit.app.feature.menu;

import android.view.View;
import android.view.ViewStub;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import mah.production.ve.R;
import mah.production.ve.plugin.menu.VideoEditMenuPlugin;

/** The size menu: a bar from 1 to 100 % of the video's size, shown in pixels; changes go to rangeListener. */
public final class DpiMenuItem extends MenuItem implements OnRangeChangedListener {
    public OnRangeChangedListener rangeListener;
    public RangeSeekBar seekBar;

    public DpiMenuItem(VideoEditMenuPlugin.MenuTab tab, View tabView, ViewStub viewStub) {
        super(tab, tabView, viewStub);
    }

    @Override
    protected void onMenuInflated(View menuView) {
        seekBar = menuView.findViewById(R.id.dpiSeekBar);
        // Whole-number indicator, which is what shows while videoInfo is null and onRangeChanged
        // writes no pixel text.
        seekBar.setIndicatorTextDecimalFormat("0");
        seekBar.setRange(1f, 100f);
        // The listener is registered before setProgress, so the starting 100 also goes through
        // onRangeChanged to rangeListener.
        seekBar.setOnRangeChangedListener(this);
        seekBar.setProgress(100f);
    }

    /** Tells the listener the size again, now the video's is known. */
    @Override
    public void onVideoInfoChanged() {
        // seekBar is null until the first inflation; MenuItem.setSelected calls this right after
        // inflating, so the first pixel label is made here too.
        if (seekBar != null) {
            seekBar.setProgress(seekBar.getLeftValue());
        }
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        if (videoInfo != null) {
            // Each side is truncated separately: a 320x240 video at 33 shows 105*79, because
            // 320*33/100 is 105.6 and 240*33/100 is 79.2.
            view.setIndicatorText((int) (videoInfo.getWidth() * leftValue / 100) + "*"
                    + (int) (videoInfo.getHeight() * leftValue / 100));
        }
        if (rangeListener != null) {
            rangeListener.onRangeChanged(view, leftValue, rightValue, isFromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        if (rangeListener != null) {
            rangeListener.onStartTrackingTouch(view, isLeft);
        }
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        if (rangeListener != null) {
            rangeListener.onStopTrackingTouch(view, isLeft);
        }
    }
}
