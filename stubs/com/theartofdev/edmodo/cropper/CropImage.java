// Stand-in for Android-Image-Cropper's CropImage (library not served by the registry): start()
// asks the system picker for an image (ACTION_GET_CONTENT, image/*) with request code 203, and
// getActivityResult(data).getUri() gives back the picked image's Uri. No crop screen: the crop
// options are accepted and the picture is used as picked.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The picker's answer; a null data (nothing picked) gives a null Uri. */
    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult(data == null ? null : data.getData());
    }

    public static final class ActivityBuilder {
        private ActivityBuilder() {
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fix) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            return this;
        }

        public void start(Activity activity) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(pick, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
