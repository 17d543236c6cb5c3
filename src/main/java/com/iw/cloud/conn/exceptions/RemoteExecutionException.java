/*
 * Failure signalled inside a response, as declared by checkErrors and validateResponse; a
 * ConnException with a message and optional cause.
 */
package com.iw.cloud.conn.exceptions;

public class RemoteExecutionException extends ConnException {
    private static final long serialVersionUID = 1L;

    public RemoteExecutionException(String msg, Throwable cause) {
        super(msg, cause);
    }
    
    public RemoteExecutionException(String msg) {
        super(msg);
    }
}
