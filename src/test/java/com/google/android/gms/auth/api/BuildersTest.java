/*
 * Checks each of the three auth client builders: given its own options type it returns its
 * matching client, and given another API's options it throws ClassCastException.
 */
package com.google.android.gms.auth.api;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.auth.api.credentials.CredentialsApiClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInApiClient;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.auth.AuthProxyApiClient;

import org.junit.Test;

/** Each auth API builder makes its own client from its own options type. */
public class BuildersTest {
    /**
     * Only the options matter for these checks, so context, looper, settings and both callbacks
     * are null.
     */
    static Object build(Api.AbstractClientBuilder builder, Object options) {
        return builder.buildClient(null, null, null, options, null, null);
    }

    @Test
    public void eachBuilderTakesOnlyItsOwnOptions() {
        assertTrue(build(new AuthProxyClientBuilder(), new AuthProxyOptions()) instanceof AuthProxyApiClient);
        assertTrue(build(new CredentialsClientBuilder(), new Auth.AuthCredentialsOptions()) instanceof CredentialsApiClient);
        assertTrue(build(new SignInClientBuilder(), GoogleSignInOptions.DEFAULT_SIGN_IN) instanceof GoogleSignInApiClient);
        // Null options still build a client, because a cast of null never fails.
        assertTrue(build(new SignInClientBuilder(), null) instanceof GoogleSignInApiClient);

        // Each case hands a builder the options of a different API, so the cast inside buildClient
        // throws before any client exists.
        assertThrows(ClassCastException.class, () -> build(new AuthProxyClientBuilder(), new Auth.AuthCredentialsOptions()));
        assertThrows(ClassCastException.class, () -> build(new CredentialsClientBuilder(), GoogleSignInOptions.DEFAULT_SIGN_IN));
        assertThrows(ClassCastException.class, () -> build(new SignInClientBuilder(), new AuthProxyOptions()));
    }
}
