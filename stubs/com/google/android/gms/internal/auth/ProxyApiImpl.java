package com.google.android.gms.internal.auth;

import com.google.android.gms.auth.api.proxy.ProxyApi;

/**
 * Stand-in for Google Play services' auth proxy API implementation.
 */
public class ProxyApiImpl implements ProxyApi {
}
