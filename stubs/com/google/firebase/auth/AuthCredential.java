// Stand-in for Firebase Authentication's AuthCredential (not served by the registry): a provider's
// sign-in token (FacebookAuthProvider makes them).
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}
