/*
 * Stand-in for the Renren Connect Android SDK: a failed authorization.
 */
package com.renren.api.connect.android.exception;

public class RenrenAuthError extends RuntimeException {
    public RenrenAuthError(String message) {
        super(message);
    }
}
