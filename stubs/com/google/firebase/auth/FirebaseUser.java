// Stand-in for Firebase Authentication's FirebaseUser (not served by the registry): one account of the
// in-memory sign-in service kept by FirebaseAuth.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FirebaseUser {
    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private final String email;
    private final String provider;
    final String password;
    private boolean verified;
    private String displayName;
    private Uri photoUrl;

    FirebaseUser(String email, String provider, String password) {
        this.email = email;
        this.provider = provider;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return verified;
    }

    /** The provider ids of the account: "password" or "facebook.com". */
    public List<String> getProviders() {
        return Collections.singletonList(provider);
    }

    /** The stand-in mail service delivers the link and it counts as followed: the account becomes verified. */
    public Task<Void> sendEmailVerification() {
        return FirebaseAuth.later(() -> {
            if (email == null) throw new Exception("This account has no email address.");
            verified = true;
            return null;
        });
    }

    public Task<Void> updateProfile(final UserProfileChangeRequest request) {
        return FirebaseAuth.later(() -> {
            if (request.nameSet) displayName = request.getDisplayName();
            if (request.photoSet) photoUrl = request.getPhotoUri();
            return null;
        });
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
