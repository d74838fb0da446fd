package com.google.android.gms.auth.api.credentials;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Stand-in for Google Play services' credentials client, built from the API builder's six
 * arguments.
 */
public class CredentialsApiClient implements Api.Client {
    public CredentialsApiClient(Context context, Looper looper, ClientSettings settings, Auth.AuthCredentialsOptions options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    }
}
