package com.iw.cloud.conn.exceptions;

/**
 * A request could not be built: a parameter is missing or can't be encoded.
 */
public class InvalidRequestException extends ConnException {
    private static final long serialVersionUID = 1L;

    public InvalidRequestException(String msg) {
        super(msg);
    }

    public InvalidRequestException(String msg, Throwable cause) {
    	super(msg, cause);
    }
}
