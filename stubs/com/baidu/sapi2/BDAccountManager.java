/*
 * Stand-in for the Baidu sign-in SDK (sapi2): reads the account that SapiHelper holds after a
 * sign-in (keys username, displayname, uid, email, ptoken, stoken, bduss) and hands out its token.
 */
package com.baidu.sapi2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.loginshare.Token;

public class BDAccountManager {
    private static BDAccountManager sInstance;

    public static synchronized BDAccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new BDAccountManager();
        }
        return sInstance;
    }

    /** The value of key for the signed-in account; null when signed out or unknown. */
    public String getUserData(String key) {
        Token token = SapiHelper.getInstance().getToken();
        if (token == null || key == null) {
            return null;
        }
        switch (key) {
            case "username":
                return token.mUsername;
            case "displayname":
                return token.mDisplayname;
            case "uid":
                return token.mUid;
            case "email":
                return token.mEmail;
            case "ptoken":
                return token.mPtoken;
            case "stoken":
                return token.mStoken;
            case "bduss":
                return token.mBduss;
            default:
                return null;
        }
    }

    /**
     * Posts the signed-in account's BDUSS (null when there is none) to the callback on the main
     * thread. The activity is not used: there is no sign-in UI to show from here.
     */
    public void getAuthTokenAsync(final ITokenCallback callback, Activity activity) {
        final String bduss = getUserData("bduss");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(bduss);
            }
        });
    }
}
