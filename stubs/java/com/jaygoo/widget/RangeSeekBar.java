// Stand-in for the RangeSeekBar widget (not served): two thumbs at least minInterval apart, or
// one after setProgress(value); each shows its value or the indicator text.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

public class RangeSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min, minInterval, left;
    private float max = 100f, right = 100f;
    private boolean single;
    private boolean draggingLeft;
    private String indicatorText;
    private DecimalFormat format = new DecimalFormat("0.##");
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        setMinimumHeight((int) (40 * getResources().getDisplayMetrics().density));
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setRange(float min, float max) {
        setRange(min, max, 0f);
    }

    /**
     * The library's setRange throws IllegalArgumentException when max is not above min or when
     * minInterval does not fit inside the span. This stub accepts any values, and with min above
     * max, update pins both thumbs to min.
     */
    public void setRange(float min, float max, float minInterval) {
        this.min = min;
        this.max = max;
        this.minInterval = minInterval;
        update(left, right, false);
    }

    public void setProgress(float value) {
        single = true;
        update(value, max, false);
    }

    public void setProgress(float leftValue, float rightValue) {
        single = false;
        update(leftValue, rightValue, false);
    }

    public void setIndicatorText(String text) {
        indicatorText = text;
        invalidate();
    }

    public void setIndicatorTextDecimalFormat(String pattern) {
        format = new DecimalFormat(pattern);
        invalidate();
    }

    public float getLeftValue() {
        return left;
    }

    public float getRightValue() {
        return right;
    }

    private void update(float leftValue, float rightValue, boolean fromUser) {
        right = Math.max(min, Math.min(max, rightValue));
        left = Math.max(min, Math.min(max, leftValue));
        if (!single && right - left < minInterval) {
            // The thumb being dragged stops at minInterval from the other one.
            if (draggingLeft) {
                left = Math.max(min, right - minInterval);
            } else {
                right = Math.min(max, left + minInterval);
            }
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, fromUser);
        }
    }

    private float radius() {
        return getHeight() / 4f;
    }

    private float toX(float value) {
        float span = max - min;
        float r = radius();
        return r + (span == 0 ? 0 : (value - min) / span) * (getWidth() - 2 * r);
    }

    private float toValue(float x) {
        float r = radius();
        float width = Math.max(1f, getWidth() - 2 * r);
        return min + Math.max(0f, Math.min(1f, (x - r) / width)) * (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * 0.65f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(radius() / 2);
        canvas.drawLine(toX(min), y, toX(max), y, paint);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawLine(toX(single ? min : left), y, toX(left), y, paint);
        if (!single) {
            canvas.drawLine(toX(left), y, toX(right), y, paint);
        }
        drawThumb(canvas, left, y);
        if (!single) {
            drawThumb(canvas, right, y);
        }
    }

    private void drawThumb(Canvas canvas, float value, float y) {
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawCircle(toX(value), y, radius(), paint);
        paint.setColor(Color.DKGRAY);
        String text = indicatorText != null ? indicatorText : format.format(value);
        canvas.drawText(text, toX(value) - paint.measureText(text) / 2, paint.getTextSize(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = single || Math.abs(value - left) <= Math.abs(value - right);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, draggingLeft);
                }
                drag(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                drag(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drag(value);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, draggingLeft);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void drag(float value) {
        if (draggingLeft) {
            update(value, right, true);
        } else {
            update(left, value, true);
        }
    }
}
