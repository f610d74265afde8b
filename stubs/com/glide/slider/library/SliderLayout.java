// Stand-in for glide-slider's SliderLayout (library not served by the registry): holds pages of
// photos and shows one at a time; a tap on it moves to the next page (after the last, the first).
// No automatic cycling. Reads no attributes of its own.
package com.glide.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.glide.slider.library.SliderTypes.DefaultSliderView;

public class SliderLayout extends FrameLayout {
    private int current;

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getChildCount() > 0) show((current + 1) % getChildCount());
            }
        });
    }

    public void addSlider(DefaultSliderView slider) {
        addView(slider.getView(), new LayoutParams(-1, -1));
        show(current);
    }

    public void removeAllSliders() {
        removeAllViews();
        current = 0;
    }

    /** Pages change only on taps here, so there is no cycling to stop. */
    public void stopAutoCycle() {
    }

    private void show(int page) {
        current = page;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == page ? VISIBLE : GONE);
        }
    }
}
