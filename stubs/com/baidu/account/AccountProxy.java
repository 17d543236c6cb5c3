/*
 * Stand-in for the Baidu phone's system account service (com.baidu.account): hands out the token
 * of the device's account of the given type, as the device's AccountManager holds it (the host, a
 * test or the start harness, adds the account and its auth token). No account or no token
 * answers null.
 */
package com.baidu.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AccountProxy {

    public interface TokenCallback {
        void callBack(String token);
    }

    private final Context mContext;

    public AccountProxy(Context context) {
        mContext = context;
    }

    /** Answers on the main thread. */
    public void getTokenAsync(String accountType, final TokenCallback callback) {
        AccountManager am = AccountManager.get(mContext);
        Account[] accounts = am.getAccountsByType(accountType);
        final String token = accounts.length > 0 ? am.peekAuthToken(accounts[0], accountType) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.callBack(token);
            }
        });
    }
}
