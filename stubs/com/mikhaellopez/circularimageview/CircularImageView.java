// Stand-in for com.mikhaellopez:circularimageview's CircularImageView (not served by the registry):
// an ImageView whose picture is clipped to a circle. Reads no attributes of its own.
package com.mikhaellopez.circularimageview;

import android.content.Context;
import android.graphics.Outline;
import android.widget.ImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

public class CircularImageView extends ImageView {

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }
}
