package d.a.a.a.a.a;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.i;

public final class a_2
{
    /**
     * Options of the credentials API. Like c_2, it has no fields.
     */
    public static final class a_3 implements com.google.android.gms.common.api.a_2.d_2 { }

    private static final com.google.android.gms.common.api.a_2.g<d.a.a.a.e.a.f> a = new com.google.android.gms.common.api.a_2.g<>();

    private static final com.google.android.gms.common.api.a_2.g<i> b = new com.google.android.gms.common.api.a_2.g<>();

    private static final com.google.android.gms.common.api.a_2.a_3<d.a.a.a.e.a.f, a_3> c = new f();

    private static final com.google.android.gms.common.api.a_2.a_3<i, GoogleSignInOptions> d = new g();

    /**
     * The credentials API, built from the builder c and the key a, as b_2.c is from e.
     */
    public static final com.google.android.gms.common.api.a_2<a_3> e = new com.google.android.gms.common.api.a_2<>("Auth.CREDENTIALS_API", c, a);

    /**
     * The sign-in API, built from the builder d and the key b.
     */
    public static final com.google.android.gms.common.api.a_2<GoogleSignInOptions> f = new com.google.android.gms.common.api.a_2<>("Auth.GOOGLE_SIGN_IN_API", d, b);
}
