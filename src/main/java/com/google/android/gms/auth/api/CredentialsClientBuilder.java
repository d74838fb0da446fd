/*
 * Builds the credentials client for Auth.CREDENTIALS_API: the untyped options are narrowed to
 * Auth.AuthCredentialsOptions and passed, with the other five arguments in their order, to
 * CredentialsApiClient.
 */
package com.google.android.gms.auth.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.credentials.CredentialsApiClient;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class CredentialsClientBuilder extends Api.AbstractClientBuilder
{
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
    {
        // Options must be Auth.AuthCredentialsOptions. Any other type throws ClassCastException
        // here, before a client is created.
        Auth.AuthCredentialsOptions credentialsOptions = (Auth.AuthCredentialsOptions) options;
        // A null options value passes the cast and reaches the constructor as null.
        return new CredentialsApiClient(context, looper, settings, credentialsOptions, connectionCallbacks, connectionFailedListener);
    }
}
