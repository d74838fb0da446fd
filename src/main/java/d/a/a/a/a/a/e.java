package d.a.a.a.a.a;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.d_2;

final class e extends com.google.android.gms.common.api.a_2.a_3
{
    @Override
    public final com.google.android.gms.common.api.a_2.f a(Context context, Looper looper, d_2 settings, Object options, com.google.android.gms.common.api.f.a_2 connectionCallbacks, com.google.android.gms.common.api.f.b_2 connectionFailedListener)
    {
        // Options of any other type throw ClassCastException. A null value passes the cast
        // unchanged.
        c_2 proxyOptions = (c_2) options;
        return new d.a.a.a.e.b.b_2(context, looper, settings, proxyOptions, connectionCallbacks, connectionFailedListener);
    }
}
