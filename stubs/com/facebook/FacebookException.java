package com.facebook;

/**
 * Stand-in for the Facebook SDK's exception, carrying the login screen's error message.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
