package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API client: its connection callbacks and
 * connection-failed listener.
 */
public interface GoogleApiClient {
    interface ConnectionCallbacks {
    }

    interface OnConnectionFailedListener {
    }
}
