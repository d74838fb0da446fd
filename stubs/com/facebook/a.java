package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token; o() is the token string.
 */
public class a {
    private final String token;

    public a(String token) {
        this.token = token;
    }

    public String o() {
        return token;
    }
}
