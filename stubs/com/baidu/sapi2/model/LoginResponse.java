/*
 * Stand-in for the Baidu sign-in SDK (sapi2): what a sign-in answers, filled from the data object
 * of the replacement server's /mobileapp/login (or /mobileapp/regist) answer.
 */
package com.baidu.sapi2.model;

public class LoginResponse {
    public String mUsername;
    public String mUid;
    public String mBduss;
    public String mEmail;
    public String mPtoken;
    public String mStoken;
    public String mAuth;
    public boolean mWeakPass;
    /** Set when the server asks for a captcha (code 257 or 6); it names the image to fetch. */
    public String mVcodeStr;
}
