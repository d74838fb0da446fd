package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API client: its connection callbacks (a_2) and
 * connection-failed listener (b_2).
 */
public interface f {
    interface a_2 {
    }

    interface b_2 {
    }
}
