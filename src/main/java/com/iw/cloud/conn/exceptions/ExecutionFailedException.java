/*
 * Connection failure for an execution that did not succeed; a ConnException subtype with a message
 * and optional cause.
 */
package com.iw.cloud.conn.exceptions;

public class ExecutionFailedException extends ConnException {
    private static final long serialVersionUID = 1L;

    public ExecutionFailedException(String msg) {
        super(msg);
    }

    public ExecutionFailedException(String msg, Throwable cause) {
    	super(msg, cause);
    }
}
