package com.facebook;

/**
 * Stand-in for the Facebook SDK's exception, carrying the login screen's error message.
 */
public class i extends RuntimeException {
    public i(String message) {
        super(message);
    }
}
