// Stand-in for hsalf's SmileRating (library not served by the registry): a row of five tappable
// faces, TERRIBLE to GREAT (rating levels 1 to 5). A tap selects that face, highlights it and
// tells both listeners. Reads no attributes of its own.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The library's SmileRating draws and animates its faces itself, and its selection can be read or
 * set in code. Here each face is an emoji TextView, and only a tap changes the selection.
 */
public class SmileRating extends LinearLayout {
    public static final int TERRIBLE = 0, BAD = 1, OKAY = 2, GOOD = 3, GREAT = 4;
    private static final String[] FACES = {"\uD83D\uDE16", "\uD83D\uDE41", "\uD83D\uDE10", "\uD83D\uDE42", "\uD83D\uDE00"};
    private static final String[] NAMES = {"Terrible", "Bad", "Okay", "Good", "Great"};

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }

    private OnSmileySelectionListener smileyListener;
    private OnRatingSelectedListener ratingListener;
    private int selected = -1;

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = TERRIBLE; i <= GREAT; i++) {
            final int smiley = i;
            TextView face = new TextView(context);
            face.setText(FACES[i] + "\n" + NAMES[i]);
            face.setContentDescription(NAMES[i]);
            face.setGravity(Gravity.CENTER);
            face.setTextSize(14);
            face.setPadding(4, 16, 4, 16);
            face.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(smiley);
                }
            });
            addView(face, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener l) {
        smileyListener = l;
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener l) {
        ratingListener = l;
    }

    private void select(int smiley) {
        boolean reselected = smiley == selected;
        selected = smiley;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == smiley ? 0x55ffc107 : Color.TRANSPARENT);
        }
        if (smileyListener != null) smileyListener.onSmileySelected(smiley, reselected);
        if (ratingListener != null) ratingListener.onRatingSelected(smiley + 1, reselected);
    }
}
