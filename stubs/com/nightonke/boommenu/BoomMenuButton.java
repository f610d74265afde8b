// Stand-in for BoomMenu's BoomMenuButton (library not served by the registry): a round button
// showing one coloured dot per added builder; boom() opens a dialog holding one round button per
// builder (placed by the alignment), and a tap on one closes it and calls that builder's listener
// with its index. Reads no attributes of its own.
package com.nightonke.boommenu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.nightonke.boommenu.BoomButtons.ButtonPlaceAlignmentEnum;
import com.nightonke.boommenu.BoomButtons.SimpleCircleButton;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends LinearLayout {
    private final List<SimpleCircleButton.Builder> builders = new ArrayList<>();
    private final List<View> shown = new ArrayList<>();
    private ButtonPlaceAlignmentEnum alignment = ButtonPlaceAlignmentEnum.Center;
    private Dialog dialog;

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackground(oval(0xff3f51b5));
        setContentDescription("Menu");
        setMinimumWidth(dp(48));
        setMinimumHeight(dp(48));
    }

    public void addBuilder(SimpleCircleButton.Builder builder) {
        builders.add(builder);
        View dot = new View(getContext());
        dot.setBackground(oval(builder.pieceColor(getContext())));
        int size = dp(6);
        LayoutParams lp = new LayoutParams(size, size);
        lp.setMargins(size / 3, 0, size / 3, 0);
        addView(dot, lp);
    }

    public void setButtonPlaceAlignmentEnum(ButtonPlaceAlignmentEnum alignment) {
        this.alignment = alignment;
    }

    /** Shows the buttons, one per builder in order of addBuilder. */
    public void boom() {
        final Dialog d = new Dialog(getContext());
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER);
        row.setPadding(dp(8), dp(16), dp(8), dp(16));
        Runnable close = new Runnable() {
            @Override
            public void run() {
                d.dismiss();
            }
        };
        shown.clear();
        for (int i = 0; i < builders.size(); i++) {
            View b = builders.get(i).build(getContext(), i, close);
            LayoutParams lp = new LayoutParams(dp(64), dp(64));
            lp.setMargins(dp(8), 0, dp(8), 0);
            row.addView(b, lp);
            shown.add(b);
        }
        d.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        d.setContentView(row);
        d.setCanceledOnTouchOutside(true);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.getWindow().setGravity(alignment.gravity);
        dialog = d;
        d.show();
    }

    /** The shown button at this index while boomed (null otherwise); performClick() taps it. */
    public View getBoomButton(int index) {
        return dialog != null && dialog.isShowing() && index < shown.size() ? shown.get(index) : null;
    }

    private GradientDrawable oval(int color) {
        GradientDrawable g = new GradientDrawable();
        g.setShape(GradientDrawable.OVAL);
        g.setColor(color);
        return g;
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
