// Stand-in for Firebase Authentication's FacebookAuthProvider (not served by the registry): turns a
// Facebook access token into a credential for FirebaseAuth.signInWithCredential. The same token
// always names the same Facebook person (a run plays Facebook's part).
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    public static AuthCredential getCredential(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return new AuthCredential(PROVIDER_ID, accessToken);
    }
}
