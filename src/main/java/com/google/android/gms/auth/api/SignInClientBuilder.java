package com.google.android.gms.auth.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInApiClient;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class SignInClientBuilder extends Api.AbstractClientBuilder
{
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
    {
        // Options must be GoogleSignInOptions. They are passed with the other arguments, unchanged
        // and in the same order, to build the client GoogleSignInApiClient.
        GoogleSignInOptions signInOptions = (GoogleSignInOptions) options;
        return new GoogleSignInApiClient(context, looper, settings, signInOptions, connectionCallbacks, connectionFailedListener);
    }
}
