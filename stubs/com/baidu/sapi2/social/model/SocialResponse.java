/*
 * Stand-in for the Baidu sign-in SDK (sapi2): the outcome of a social sign-in page; error code 0
 * means the account is signed in.
 */
package com.baidu.sapi2.social.model;

public class SocialResponse {
    private final int mErrorCode;

    public SocialResponse(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
