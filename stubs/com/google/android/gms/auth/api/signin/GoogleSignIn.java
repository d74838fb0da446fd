package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In's entry point (the sign-in service is not rebuilt here). The
 * sign-in screen answers with the account's "email" and "serverAuthCode" extras; without an
 * account the task holds an ApiException.
 */
public final class GoogleSignIn {
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return new Task<>(null, new ApiException("No signed-in account"));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("serverAuthCode")), null);
    }
}
