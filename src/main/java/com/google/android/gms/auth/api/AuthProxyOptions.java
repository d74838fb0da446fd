package com.google.android.gms.auth.api;

import com.google.android.gms.common.api.Api;

/**
 * It has no fields, so any instance serves as the options for AuthProxy.API.
 */
public final class AuthProxyOptions implements Api.ApiOptions { }
