package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's options (the sign-in service is not rebuilt here): whether the
 * email is asked for, and the web client id a server auth code is asked for.
 */
public class GoogleSignInOptions implements com.google.android.gms.common.api.a_2.d_2 {
    public static final GoogleSignInOptions q = new GoogleSignInOptions(false, null);

    final boolean requestEmail;
    final String serverClientId;

    GoogleSignInOptions(boolean requestEmail, String serverClientId) {
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public static final class a_2 {
        private boolean requestEmail;
        private String serverClientId;

        public a_2(GoogleSignInOptions options) {
            requestEmail = options.requestEmail;
            serverClientId = options.serverClientId;
        }

        public a_2 b() {
            requestEmail = true;
            return this;
        }

        public a_2 f(String clientId) {
            serverClientId = clientId;
            return this;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(requestEmail, serverClientId);
        }
    }
}
