/*
 * Holds the proxy API's registration: a client key and a builder are combined into one Api
 * descriptor, and a ProxyApi implementation is exposed alongside it.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.proxy.ProxyApi;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.auth.AuthProxyApiClient;
import com.google.android.gms.internal.auth.ProxyApiImpl;

public final class AuthProxy
{
    private static final Api.ClientKey<AuthProxyApiClient> CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<AuthProxyApiClient, AuthProxyOptions> CLIENT_BUILDER = new AuthProxyClientBuilder();

    /**
     * The API is named "Auth.PROXY_API" and is built from CLIENT_BUILDER and CLIENT_KEY.
     */
    public static final Api<AuthProxyOptions> API = new Api<>("Auth.PROXY_API", CLIENT_BUILDER, CLIENT_KEY);

    /**
     * Created once when the class loads and shared by every caller.
     */
    public static final ProxyApi ProxyApi = new ProxyApiImpl();
}
