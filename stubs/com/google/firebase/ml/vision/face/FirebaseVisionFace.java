// Stand-in for ML Kit's FirebaseVisionFace (not served by the registry): one face found in a picture.
package com.google.firebase.ml.vision.face;

public class FirebaseVisionFace {
    FirebaseVisionFace() {
    }
}
