// Stand-in for the Firebase Realtime Database client+server: a location in the tree, and the writes to it.
// Writes change the tree at once; listeners, the returned Task and CompletionListeners hear of them later on
// the main thread. setValue(null) on the root reference clears the whole database (see Repo).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(path, null, null, null, 0);
    }

    /** path joined with a relative path such as "a/b", checked as Firebase checks paths. */
    static String join(String path, String relative) {
        StringBuilder b = new StringBuilder(path);
        for (String k : relative.split("/")) {
            if (k.isEmpty()) continue;
            if (k.matches(".*[.#$\\[\\]].*"))
                throw new DatabaseException("Invalid Firebase Database path: " + relative
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            b.append(b.length() == 0 ? "" : "/").append(k);
        }
        return b.toString();
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        return new DatabaseReference(join(path, pathString));
    }

    public DatabaseReference push() {
        return child(Repo.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "");
    }

    public Task<Void> setValue(Object value) {
        return write(Collections.singletonMap(path, Mapper.toTree(value)));
    }

    public void setValue(Object value, CompletionListener listener) {
        write(Collections.singletonMap(path, Mapper.toTree(value)), listener);
    }

    /** The priority (GeoFire passes one) only orders children under orderByPriority, which nothing here uses. */
    public void setValue(Object value, Object priority, CompletionListener listener) {
        setValue(value, listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Writes each value at its key, a path relative to this location, as one change. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(join(path, e.getKey()), Mapper.toTree(e.getValue()));
        }
        return write(values);
    }

    private Task<Void> write(Map<String, Object> values) {
        final TaskCompletionSource<Void> done = new TaskCompletionSource<Void>();
        Repo.write(values, new Runnable() {
            @Override public void run() { done.setResult(null); }
        });
        return done.getTask();
    }

    private void write(Map<String, Object> values, final CompletionListener listener) {
        Repo.write(values, new Runnable() {
            @Override public void run() { if (listener != null) listener.onComplete(null, DatabaseReference.this); }
        });
    }
}
