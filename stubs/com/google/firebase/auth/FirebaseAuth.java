// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth; not served by the registry):
// the sign-in service and its client in one. Accounts live in memory, static per process; results
// arrive later on the main thread, as with the real client.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    // Key: the email (lower case) for "password" accounts, "facebook.com:" + token for Facebook ones.
    private static final Map<String, FirebaseUser> accounts = new HashMap<>();
    private static FirebaseUser current;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** For tests and runs: forgets every account and signs out. */
    public static void reset() {
        accounts.clear();
        current = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, final String password) {
        final String key = checkedEmail(email, password);
        return later(() -> {
            checkFormat(key);
            if (password.length() < 6) {
                throw new Exception("The given password is invalid. [ Password should be at least 6 characters ]");
            }
            if (accounts.containsKey(key)) throw new Exception("The email address is already in use by another account.");
            FirebaseUser user = new FirebaseUser(key, "password", password);
            accounts.put(key, user);
            return signIn(user);
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, final String password) {
        final String key = checkedEmail(email, password);
        return later(() -> {
            checkFormat(key);
            FirebaseUser user = accounts.get(key);
            if (user == null) {
                throw new Exception("There is no user record corresponding to this identifier. The user may have been deleted.");
            }
            if (!password.equals(user.password)) {
                throw new Exception("The password is invalid or the user does not have a password.");
            }
            return signIn(user);
        });
    }

    /** Signs in with a Facebook credential, creating the facebook.com account on its first use. */
    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        return later(() -> {
            String key = credential.getProvider() + ":" + credential.token;
            FirebaseUser user = accounts.get(key);
            if (user == null) {
                user = new FirebaseUser(null, credential.getProvider(), null);
                accounts.put(key, user);
            }
            return signIn(user);
        });
    }

    public void signOut() {
        current = null;
    }

    public FirebaseUser getCurrentUser() {
        return current;
    }

    public String getUid() {
        return current == null ? null : current.getUid();
    }

    private static AuthResult signIn(FirebaseUser user) {
        current = user;
        return new AuthResult(user);
    }

    private static String checkedEmail(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static void checkFormat(String email) throws Exception {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Exception("The email address is badly formatted.");
    }

    /** Runs work on the main thread later and completes the returned task with its answer or exception. */
    static <T> Task<T> later(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
