// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId; not served by the
// registry): one random messaging token per install, kept in the app's shared preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String tokenWithoutApp;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike the real FirebaseInstanceId, whose token comes from Firebase servers and may be null
     * until ready, this one makes a random token locally and never returns null.
     */
    public String getToken() {
        Context app = null;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception ignored) {
        }
        if (app == null) {
            if (tokenWithoutApp == null) tokenWithoutApp = newToken();
            return tokenWithoutApp;
        }
        SharedPreferences prefs = app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = newToken();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }

    private static String newToken() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        SecureRandom random = new SecureRandom();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 152; i++) b.append(i == 11 ? ':' : chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }
}
