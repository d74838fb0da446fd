package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ApiException (checked).
 */
public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
