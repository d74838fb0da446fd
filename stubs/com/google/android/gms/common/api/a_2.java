package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

/**
 * Stand-in for Google Play services' Api: a name, the builder of its client and the client's key.
 * Play services are not rebuilt here.
 */
public final class a_2<O extends a_2.d_2> {
    public <C extends f> a_2(String name, a_3<C, O> builder, g<C> key) {
    }

    /** The key of an API's client. */
    public static final class g<C extends f> {
    }

    /** Builds an API's client. */
    public abstract static class a_3<T extends f, O> {
        public abstract T a(Context context, Looper looper, com.google.android.gms.common.internal.d_2 settings, O options, com.google.android.gms.common.api.f.a_2 connectionCallbacks, com.google.android.gms.common.api.f.b_2 connectionFailedListener);
    }

    /** An API's options. */
    public interface d_2 {
    }

    /** An API's client. */
    public interface f {
    }
}
