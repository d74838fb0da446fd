package com.facebook.login;

import com.facebook.a;

/**
 * Stand-in for the Facebook SDK's login result; a() is its access token.
 */
public class o {
    private final a accessToken;

    public o(a accessToken) {
        this.accessToken = accessToken;
    }

    public a a() {
        return accessToken;
    }
}
