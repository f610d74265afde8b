// Stand-in for material-range-bar's RangeBar (library not served by the registry): two pins, left
// and right, on whole numbers from android:min to android:max (defaults 18 and 60), shown as two
// SeekBars under a "left - right" label. The left pin never passes the right one. Each move tells
// the listener the pin indexes (value - min) and values.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class RangeBar extends LinearLayout {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private final int min, max;
    private final TextView label;
    private final SeekBar left, right;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        min = attrs == null ? 18 : attrs.getAttributeIntValue(ANDROID, "min", 18);
        max = Math.max(min, attrs == null ? 60 : attrs.getAttributeIntValue(ANDROID, "max", 60));
        label = new TextView(context);
        addView(label);
        left = pin(0);
        right = pin(max - min);
        update();
    }

    private SeekBar pin(int progress) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max - min);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int p, boolean fromUser) {
                if (right != null) {
                    if (s == left && p > right.getProgress()) right.setProgress(p);
                    if (s == right && p < left.getProgress()) left.setProgress(p);
                    update();
                }
            }

            @Override public void onStartTrackingTouch(SeekBar s) { }

            @Override public void onStopTrackingTouch(SeekBar s) { }
        });
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    /** Puts the pins on these values; both must lie in min..max, left not above right. */
    public void setRangePinsByValue(float leftValue, float rightValue) {
        if (leftValue < min || rightValue > max || leftValue > rightValue) {
            throw new IllegalArgumentException("Pins " + leftValue + ", " + rightValue + " outside " + min + ".." + max);
        }
        right.setProgress(Math.round(rightValue) - min);
        left.setProgress(Math.round(leftValue) - min);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener l) {
        listener = l;
    }

    private void update() {
        String l = String.valueOf(min + left.getProgress()), r = String.valueOf(min + right.getProgress());
        label.setText(l + " - " + r);
        if (listener != null) listener.onRangeChangeListener(this, left.getProgress(), right.getProgress(), l, r);
    }
}
