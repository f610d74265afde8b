// Stand-in for Firebase Storage's UploadTask (not served by the registry): copies the content into the
// stored file later on the main thread, telling progress listeners after each chunk, then completes.
// Its listener methods return UploadTask so that calls chain as with the real task.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private static final int CHUNK = 256 * 1024;
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask(final File target, final Callable<InputStream> content) {
        // Here the whole copy runs in one Runnable posted to the main thread, and progress
        // listeners are called synchronously within it. The real UploadTask transfers in the
        // background and can be paused, resumed or cancelled. This class has no such calls, so
        // isCanceled stays false.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                byte[] data = readAll(content.call());
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int done = 0;
                    do {
                        int n = Math.min(CHUNK, data.length - done);
                        out.write(data, done, n);
                        done += n;
                        for (OnProgressListener<? super TaskSnapshot> l : new ArrayList<>(progressListeners)) {
                            l.onProgress(new TaskSnapshot(done, data.length));
                        }
                    } while (done < data.length);
                }
                source.setResult(new TaskSnapshot(data.length, data.length));
            } catch (Exception e) {
                source.setException(e);
            }
        });
    }

    private static byte[] readAll(InputStream in) throws Exception {
        if (in == null) throw new java.io.FileNotFoundException("Nothing to upload");
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /**
     * The real task also offers Executor and Activity variants of this method; only the plain form
     * exists here. A listener added after the posted copy has run is never called.
     */
    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) {
        task.addOnSuccessListener(l);
        return this;
    }

    @Override public UploadTask addOnSuccessListener(Executor e, OnSuccessListener<? super TaskSnapshot> l) {
        task.addOnSuccessListener(e, l);
        return this;
    }

    @Override public UploadTask addOnSuccessListener(Activity a, OnSuccessListener<? super TaskSnapshot> l) {
        task.addOnSuccessListener(a, l);
        return this;
    }

    @Override public UploadTask addOnFailureListener(OnFailureListener l) {
        task.addOnFailureListener(l);
        return this;
    }

    @Override public UploadTask addOnFailureListener(Executor e, OnFailureListener l) {
        task.addOnFailureListener(e, l);
        return this;
    }

    @Override public UploadTask addOnFailureListener(Activity a, OnFailureListener l) {
        task.addOnFailureListener(a, l);
        return this;
    }

    @Override public UploadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> l) {
        task.addOnCompleteListener(l);
        return this;
    }

    @Override public boolean isComplete() {
        return task.isComplete();
    }

    @Override public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X {
        return task.getResult(type);
    }

    @Override public Exception getException() {
        return task.getException();
    }

    public static class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }
}
