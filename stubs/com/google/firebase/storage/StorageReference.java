// Stand-in for Firebase Storage's StorageReference (not served by the registry): a path to an object,
// stored as one file (named by its encoded path) in FirebaseStorage's folder.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) continue;
            if (part.equals("..") || part.equals(".")) throw new IllegalArgumentException("Invalid path: " + pathString);
            p.append(p.length() == 0 ? "" : "/").append(part);
        }
        return new StorageReference(p.toString());
    }

    public UploadTask putBytes(final byte[] bytes) {
        return new UploadTask(file(), () -> new ByteArrayInputStream(bytes));
    }

    /** Reads the content through the app's ContentResolver. */
    public UploadTask putFile(final Uri uri) {
        return new UploadTask(file(), () -> {
            Context app = FirebaseStorage.app();
            if (app == null) throw new IllegalStateException("No application to read " + uri + " with");
            return app.getContentResolver().openInputStream(uri);
        });
    }

    /** A file: Uri of the stored copy; fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            File f = file();
            if (f.isFile()) source.setResult(Uri.fromFile(f));
            else source.setException(new FileNotFoundException("Object does not exist at location: /" + path));
        });
        return source.getTask();
    }

    private File file() {
        if (path.isEmpty()) throw new IllegalArgumentException("The root reference holds no object");
        try { // One file per object, named by its whole path: the store's names are flat, so "a" and "a/b" can coexist.
            return new File(FirebaseStorage.root(), URLEncoder.encode(path, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
