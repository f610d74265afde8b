// Stand-in for Firebase Authentication's UserProfileChangeRequest (not served by the registry): the
// fields of a profile change; only the ones set on the Builder are changed.
package com.google.firebase.auth;

import android.net.Uri;

public class UserProfileChangeRequest {
    private final String displayName;
    private final Uri photoUri;
    final boolean nameSet;
    final boolean photoSet;

    private UserProfileChangeRequest(Builder b) {
        displayName = b.displayName;
        photoUri = b.photoUri;
        nameSet = b.nameSet;
        photoSet = b.photoSet;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public static class Builder {
        private String displayName;
        private Uri photoUri;
        private boolean nameSet;
        private boolean photoSet;

        public Builder setDisplayName(String name) {
            displayName = name;
            nameSet = true;
            return this;
        }

        public Builder setPhotoUri(Uri uri) {
            photoUri = uri;
            photoSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }
    }
}
