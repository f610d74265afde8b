// Stand-in for BoomMenu's OnBMClickListener (library not served by the registry).
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {
    /** Called when the boom button at this index (order of addBuilder) is tapped. */
    void onBoomButtonClick(int index);
}
