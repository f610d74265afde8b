// Stand-in for BoomMenu's ButtonPlaceAlignmentEnum (library not served by the registry):
// where on the screen the boomed buttons appear.
package com.nightonke.boommenu.BoomButtons;

import android.view.Gravity;

public enum ButtonPlaceAlignmentEnum {
    Center(Gravity.CENTER), Top(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

    public final int gravity;

    ButtonPlaceAlignmentEnum(int gravity) {
        this.gravity = gravity;
    }
}
