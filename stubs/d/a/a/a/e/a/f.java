package d.a.a.a.e.a;

import android.content.Context;
import android.os.Looper;

/**
 * Stand-in for Google Play services' credentials client, built from the API builder's six
 * arguments.
 */
public class f implements com.google.android.gms.common.api.a_2.f {
    public f(Context context, Looper looper, com.google.android.gms.common.internal.d_2 settings, d.a.a.a.a.a.a_2.a_3 options, com.google.android.gms.common.api.f.a_2 connectionCallbacks, com.google.android.gms.common.api.f.b_2 connectionFailedListener) {
    }
}
