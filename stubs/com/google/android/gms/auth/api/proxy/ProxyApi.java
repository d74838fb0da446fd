package com.google.android.gms.auth.api.proxy;

/**
 * Stand-in for Google Play services' auth proxy API.
 */
public interface ProxyApi {
}
