package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.credentials.CredentialsApiClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInApiClient;
import com.google.android.gms.common.api.Api;

public final class Auth
{
    /**
     * Options of the credentials API. Like AuthProxyOptions, it has no fields.
     */
    public static final class AuthCredentialsOptions implements Api.ApiOptions { }

    private static final Api.ClientKey<CredentialsApiClient> CREDENTIALS_CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.ClientKey<GoogleSignInApiClient> SIGN_IN_CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<CredentialsApiClient, AuthCredentialsOptions> CREDENTIALS_CLIENT_BUILDER = new CredentialsClientBuilder();

    private static final Api.AbstractClientBuilder<GoogleSignInApiClient, GoogleSignInOptions> SIGN_IN_CLIENT_BUILDER = new SignInClientBuilder();

    /**
     * The credentials API, built from its client builder and key, as AuthProxy.API is.
     */
    public static final Api<AuthCredentialsOptions> CREDENTIALS_API = new Api<>("Auth.CREDENTIALS_API", CREDENTIALS_CLIENT_BUILDER, CREDENTIALS_CLIENT_KEY);

    /**
     * The sign-in API, built from its client builder and key.
     */
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API", SIGN_IN_CLIENT_BUILDER, SIGN_IN_CLIENT_KEY);
}
