package d.a.a.a.a.a;

public final class b_2
{
    private static final com.google.android.gms.common.api.a_2.g<d.a.a.a.e.b.b_2> a = new com.google.android.gms.common.api.a_2.g<>();

    private static final com.google.android.gms.common.api.a_2.a_3<d.a.a.a.e.b.b_2, c_2> b = new e();

    /**
     * The API is named "Auth.PROXY_API" and is built from the builder b and the key a.
     */
    public static final com.google.android.gms.common.api.a_2<c_2> c = new com.google.android.gms.common.api.a_2<>("Auth.PROXY_API", b, a);

    public static final d.a.a.a.a.a.d.a_2 d = new d.a.a.a.e.b.e();
}
