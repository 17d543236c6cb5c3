/*
 * Raised when sending a request or reading its response fails, as in HttpMethodExecutor and
 * HttpMethod.execute; it wraps the underlying cause.
 */
package com.iw.cloud.conn.exceptions;

public class NetworkConnectionException extends ConnException {
    private static final long serialVersionUID = 1L;

    public NetworkConnectionException(String msg,Throwable cause) {
    	super(msg, cause);
    }
    
    public NetworkConnectionException(String msg) {
        super(msg);
    }
}
