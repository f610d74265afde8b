// Stand-in for ML Kit's face detector (not served by the registry): a picture whose pixels are all one
// colour holds no face, any other holds one; an unreadable picture (none, or recycled) fails. The
// answer arrives later on the main thread.
package com.google.firebase.ml.vision.face;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionFaceDetector implements Closeable {
    private boolean closed;

    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        final TaskCompletionSource<List<FirebaseVisionFace>> source = new TaskCompletionSource<>();
        Bitmap bitmap = image == null ? null : image.getBitmap();
        List<FirebaseVisionFace> faces = new ArrayList<>();
        Exception failure = null;
        if (closed) {
            failure = new IllegalStateException("The face detector is closed");
        } else if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            failure = new IllegalArgumentException("The picture cannot be read");
        } else if (!oneColour(bitmap)) {
            faces.add(new FirebaseVisionFace());
        }
        final Exception error = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) source.setException(error);
            else source.setResult(faces);
        });
        return source.getTask();
    }

    private static boolean oneColour(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int[] row = new int[w];
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int p : row) if (p != first) return false;
        }
        return true;
    }

    @Override
    public void close() throws IOException {
        closed = true;
    }
}
