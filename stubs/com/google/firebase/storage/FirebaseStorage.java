// Stand-in for Firebase Storage (com.google.firebase.storage.FirebaseStorage; not served by the
// registry): the storage server and its client in one. Objects are files in a local folder,
// "firebase-storage" under the app's files dir (java.io.tmpdir when no app is running).
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** The running application (the app passes no Context to this API), or null. */
    static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    static File root() {
        Context app = app();
        File base = app != null ? app.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(base, "firebase-storage");
    }
}
