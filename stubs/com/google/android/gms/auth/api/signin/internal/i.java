package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Stand-in for Google Play services' sign-in client, built from the API builder's six arguments.
 */
public class i implements com.google.android.gms.common.api.a_2.f {
    public i(Context context, Looper looper, com.google.android.gms.common.internal.d_2 settings, GoogleSignInOptions options, com.google.android.gms.common.api.f.a_2 connectionCallbacks, com.google.android.gms.common.api.f.b_2 connectionFailedListener) {
    }
}
