package d.a.a.a.a.a;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.i;
import com.google.android.gms.common.internal.d_2;

final class g extends com.google.android.gms.common.api.a_2.a_3
{
    @Override
    public final com.google.android.gms.common.api.a_2.f a(Context context, Looper looper, d_2 settings, Object options, com.google.android.gms.common.api.f.a_2 connectionCallbacks, com.google.android.gms.common.api.f.b_2 connectionFailedListener)
    {
        // Options must be GoogleSignInOptions. They are passed with the other arguments, unchanged
        // and in the same order, to build the client i.
        GoogleSignInOptions signInOptions = (GoogleSignInOptions) options;
        return new i(context, looper, settings, signInOptions, connectionCallbacks, connectionFailedListener);
    }
}
