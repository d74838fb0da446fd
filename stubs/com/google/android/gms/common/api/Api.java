package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

/**
 * Stand-in for Google Play services' Api: a name, the builder of its client and the client's key.
 * Play services are not rebuilt here.
 */
public final class Api<O extends Api.ApiOptions> {
    public <C extends Client> Api(String name, AbstractClientBuilder<C, O> builder, ClientKey<C> key) {
    }

    /** The key of an API's client. */
    public static final class ClientKey<C extends Client> {
    }

    /** Builds an API's client. */
    public abstract static class AbstractClientBuilder<T extends Client, O> {
        public abstract T buildClient(Context context, Looper looper, ClientSettings settings, O options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener);
    }

    /** An API's options. */
    public interface ApiOptions {
    }

    /** An API's client. */
    public interface Client {
    }
}
