// Stand-in for BoomMenu's SimpleCircleButton (library not served by the registry): a round image
// button shown by BoomMenuButton.boom(); its Builder holds what the app sets.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;

public class SimpleCircleButton extends ImageButton {

    SimpleCircleButton(Context context, Builder b) {
        super(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        if (b.normalColorRes != 0) circle.setColor(ContextCompat.getColor(context, b.normalColorRes));
        setBackground(circle);
        if (b.normalImageRes != 0) setImageResource(b.normalImageRes);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public static class Builder {
        int normalImageRes, normalColorRes, pieceColorRes;
        OnBMClickListener listener;

        public Builder normalImageRes(int res) { normalImageRes = res; return this; }

        public Builder normalColorRes(int res) { normalColorRes = res; return this; }

        /** Colour resource of this button's dot on the closed BoomMenuButton. */
        public Builder pieceColorRes(int res) { pieceColorRes = res; return this; }

        public Builder listener(OnBMClickListener l) { listener = l; return this; }

        public int pieceColor(Context context) {
            return pieceColorRes == 0 ? 0xffffffff : ContextCompat.getColor(context, pieceColorRes);
        }

        /** The button for place {@code index}; a tap runs {@code afterTap}, then the listener. */
        public SimpleCircleButton build(Context context, final int index, final Runnable afterTap) {
            SimpleCircleButton button = new SimpleCircleButton(context, this);
            button.setContentDescription("Boom button " + index);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    afterTap.run();
                    if (listener != null) listener.onBoomButtonClick(index);
                }
            });
            return button;
        }
    }
}
