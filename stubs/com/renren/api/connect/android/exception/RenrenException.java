/*
 * Stand-in for the Renren Connect Android SDK: a failed API call.
 */
package com.renren.api.connect.android.exception;

public class RenrenException extends Exception {
    public RenrenException(String message) {
        super(message);
    }
}
