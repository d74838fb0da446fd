package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's account; l() is the server auth code.
 */
public class GoogleSignInAccount {
    private final String serverAuthCode;

    GoogleSignInAccount(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    public String l() {
        return serverAuthCode;
    }
}
