package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

/** Plays Facebook's part in runs and tests: answers the SDK's login screen as Facebook would. */
public final class FacebookHost {
    private FacebookHost() {
    }

    /** The result Facebook's login screen gives the intent the SDK started: the person's token, all asked permissions granted. */
    public static Intent tokenResult(Intent started, String token, String facebookUserId) {
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), facebookUserId, request.getPermissions(),
                null, AccessTokenSource.WEB_VIEW, null, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
    }
}
