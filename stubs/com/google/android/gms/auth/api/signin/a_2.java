package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Sign-In's entry point (the sign-in service is not rebuilt here). The
 * sign-in screen answers with the account's "email" and "serverAuthCode" extras; without an
 * account the task holds an ApiException.
 */
public final class a_2 {
    public static b_2 a(Context context, GoogleSignInOptions options) {
        return new b_2(options);
    }

    public static d.a.a.a.g.b_2<GoogleSignInAccount> b(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return new d.a.a.a.g.b_2<>(null, new com.google.android.gms.common.api.b_2("No signed-in account"));
        }
        return new d.a.a.a.g.b_2<>(new GoogleSignInAccount(data.getStringExtra("serverAuthCode")), null);
    }
}
