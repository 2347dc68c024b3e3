// Stand-in for the library's VERangeSeekBar (not served): the same range bar.
package com.jaygoo.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VERangeSeekBar extends RangeSeekBar {
    public VERangeSeekBar(Context context) {
        super(context);
    }

    public VERangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
