/*
 * Turns the options handed to the proxy API into an AuthProxyApiClient, forwarding the context,
 * looper, settings and both callbacks unchanged.
 */
package com.google.android.gms.auth.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth.AuthProxyApiClient;

final class AuthProxyClientBuilder extends Api.AbstractClientBuilder
{
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
    {
        // Options of any other type throw ClassCastException. A null value passes the cast
        // unchanged.
        AuthProxyOptions proxyOptions = (AuthProxyOptions) options;
        // The arguments keep their order; BuildersTest shows a client is still returned when all
        // of them but the options are null.
        return new AuthProxyApiClient(context, looper, settings, proxyOptions, connectionCallbacks, connectionFailedListener);
    }
}
