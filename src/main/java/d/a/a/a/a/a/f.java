package d.a.a.a.a.a;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.d_2;

final class f extends com.google.android.gms.common.api.a_2.a_3
{
    @Override
    public final com.google.android.gms.common.api.a_2.f a(Context context, Looper looper, d_2 settings, Object options, com.google.android.gms.common.api.f.a_2 connectionCallbacks, com.google.android.gms.common.api.f.b_2 connectionFailedListener)
    {
        // Options must be a_2.a_3. Any other type throws ClassCastException here, before a client
        // is created.
        a_2.a_3 proxyOptions = (a_2.a_3) options;
        return new d.a.a.a.e.a.f(context, looper, settings, proxyOptions, connectionCallbacks, connectionFailedListener);
    }
}
