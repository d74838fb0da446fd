/*
 * Keeps only the server auth code; Google Sign-In's account also gives the email and id.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's account.
 */
public class GoogleSignInAccount {
    private final String serverAuthCode;

    GoogleSignInAccount(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
