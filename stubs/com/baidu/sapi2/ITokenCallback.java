/*
 * Stand-in for the Baidu sign-in SDK (sapi2): receives the signed-in account's token (BDUSS)
 * from BDAccountManager.getAuthTokenAsync, or null when nobody is signed in.
 */
package com.baidu.sapi2;

public interface ITokenCallback {
    void onResult(String bduss);
}
