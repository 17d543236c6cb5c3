package com.iw.cloud.conn.exceptions;

/**
 * The remote side refused the account or its credentials.
 */
public class AuthenticationFailedException extends ConnException {
    private static final long serialVersionUID = 1L;

    public AuthenticationFailedException(String msg) {
        super(msg);
    }
}
