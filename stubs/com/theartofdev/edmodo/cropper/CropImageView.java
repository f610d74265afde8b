// Stand-in for Android-Image-Cropper's CropImageView (library not served by the registry): only
// its Guidelines choice, which the app passes to CropImage.activity(). There is no crop screen.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines { OFF, ON_TOUCH, ON }
}
