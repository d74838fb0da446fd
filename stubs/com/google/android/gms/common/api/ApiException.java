package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ApiException (checked).
 */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
