package d.a.a.a.e.b;

import android.content.Context;
import android.os.Looper;

/**
 * Stand-in for Google Play services' auth proxy client, built from the API builder's six
 * arguments.
 */
public class b_2 implements com.google.android.gms.common.api.a_2.f {
    public b_2(Context context, Looper looper, com.google.android.gms.common.internal.d_2 settings, d.a.a.a.a.a.c_2 options, com.google.android.gms.common.api.f.a_2 connectionCallbacks, com.google.android.gms.common.api.f.b_2 connectionFailedListener) {
    }
}
