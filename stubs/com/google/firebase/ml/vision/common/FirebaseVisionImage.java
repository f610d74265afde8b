// Stand-in for ML Kit's FirebaseVisionImage (not served by the registry): a picture to analyse.
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

public class FirebaseVisionImage {
    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }

    /** For the stand-in detector (another package). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
