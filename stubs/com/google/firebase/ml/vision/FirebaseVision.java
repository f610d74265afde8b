// Stand-in for ML Kit for Firebase (com.google.firebase.ml.vision.FirebaseVision; not served by the
// registry): hands out the face detector.
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;

public class FirebaseVision {
    private static final FirebaseVision INSTANCE = new FirebaseVision();

    public static FirebaseVision getInstance() {
        return INSTANCE;
    }

    public FirebaseVisionFaceDetector getVisionFaceDetector() {
        return new FirebaseVisionFaceDetector();
    }
}
