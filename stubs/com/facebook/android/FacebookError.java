/*
 * Stand-in for the Facebook Android SDK: an error answered by Facebook.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
