/*
 * Stand-in for the Renren Connect Android SDK: an error answered by the Renren API.
 */
package com.renren.api.connect.android.exception;

public class RenrenError extends RuntimeException {
    public RenrenError(String message) {
        super(message);
    }
}
