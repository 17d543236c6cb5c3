/*
 * Stand-in for the Baidu sign-in SDK (sapi2): the signed-in account as SapiHelper holds it. A new
 * Token is the signed-out state.
 */
package com.baidu.sapi2.loginshare;

public class Token {
    public String mUsername;
    public String mDisplayname;
    public String mUid;
    public String mEmail;
    public String mBduss;
    public String mPtoken;
    public String mStoken;
}
