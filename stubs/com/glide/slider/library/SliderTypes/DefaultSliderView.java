// Stand-in for glide-slider's DefaultSliderView (library not served by the registry): one page of a
// SliderLayout, a photo loaded with Glide, with an optional spinner shown until the photo arrives.
package com.glide.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class DefaultSliderView {
    private final Context context;
    private String url;
    private boolean progressBarVisible;
    private int backgroundColor;
    private RequestOptions options = new RequestOptions();

    public DefaultSliderView(Context context) {
        this.context = context;
    }

    public DefaultSliderView image(String url) {
        this.url = url;
        return this;
    }

    public DefaultSliderView setProgressBarVisible(boolean visible) {
        progressBarVisible = visible;
        return this;
    }

    /** The colour (an ARGB int) drawn behind the photo. */
    public DefaultSliderView setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public DefaultSliderView setRequestOption(RequestOptions options) {
        this.options = options;
        return this;
    }

    /** Builds the page: the photo fills it; the spinner, if asked for, goes when loading ends. */
    public View getView() {
        FrameLayout page = new FrameLayout(context);
        page.setBackgroundColor(backgroundColor);
        ImageView photo = new ImageView(context);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.addView(photo, new FrameLayout.LayoutParams(-1, -1));
        final ProgressBar spinner = new ProgressBar(context);
        spinner.setVisibility(progressBarVisible ? View.VISIBLE : View.GONE);
        page.addView(spinner, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        Glide.with(context).load(url).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> t, boolean first) {
                spinner.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable d, Object model, Target<Drawable> t, DataSource s, boolean first) {
                spinner.setVisibility(View.GONE);
                return false;
            }
        }).into(photo);
        return page;
    }
}
