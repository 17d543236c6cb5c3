package com.iw.cloud.conn.exceptions;

/**
 * A reply could not be read as the expected JSON.
 */
public class InvalidResponseException extends ConnException {
    private static final long serialVersionUID = 1L;

    public InvalidResponseException(String msg) {
        super(msg);
    }

    public InvalidResponseException(String msg, Throwable cause) {
    	super(msg, cause);
    }
}
