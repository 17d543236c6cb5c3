/*
 * Base checked exception for connection failures, carrying a message and optionally the underlying
 * cause.
 */
package com.iw.cloud.conn.exceptions;

public class ConnException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConnException(String msg) {
        super(msg);
    }

    public ConnException(String msg, Throwable cause) {
    	super(msg, cause);
    }
}
