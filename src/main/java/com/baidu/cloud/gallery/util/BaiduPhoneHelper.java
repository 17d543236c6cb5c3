/*
 * Detects a Baidu system build and Baidu accounts, and runs a two-step login. gotoLoginPage asks
 * AccountProxy for a token, stores it in NetworkHolder.bduss, then sends GetUserInfoReq. On a
 * successful reply, the user's name, id, album ids and token are saved through UserInfo and copied
 * into NetworkHolder's static fields. The optional listener runs only after both the token step
 * and the user-info step succeed.
 */
package com.baidu.cloud.gallery.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.provider.Settings;

import com.baidu.account.AccountProxy;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.GetUserInfoReq;
import com.baidu.cloud.gallery.network.resq.GetUserInfoResponse;

public class BaiduPhoneHelper {

    public static boolean isBaiduPhone(Context context) {
        // The setting defaults to 0 when absent, so only an explicit value of 1 counts as a Baidu
        // system.
        int result = Settings.System.getInt(context.getContentResolver(),
                "is_baidu_system", 0);

        return result == 1;
    }

    public static boolean hasBaiduAccount(Context context) {

        // Any account of type com.baidu is enough; a null or empty result means no account.
        Account[] accounts = AccountManager.get(context).getAccountsByType(
                "com.baidu");

        return accounts != null && accounts.length > 0;
    }

    public static void gotoLoginPage(final Context activity,
            final ILoginSuccessListener listener) {

        AccountProxy mAccountProxy = new AccountProxy(activity);
        mAccountProxy.getTokenAsync("com.baidu", new AccountProxy.TokenCallback() {
            @Override
            public void callBack(String token) {
                // A null or empty token ends the flow silently: no request is sent, no toast is
                // shown and the listener is not called.
                if (token != null && !token.equals("")) {
                    // The token is stored before the user-info request is sent, and it stays set
                    // even if that request fails.
                    NetworkHolder.bduss = token;
                    GetUserInfoReq request = new GetUserInfoReq();
                    request.execute(new HttpRequest.OnResponseListener() {

                        @Override
                        public void onGetResponse(HttpResponse resp) {
                            // Casting a null response yields null, so the null check below still
                            // guards it.
                            GetUserInfoResponse response = (GetUserInfoResponse) resp;
                            if (resp != null && resp.error == 0) {
                                UserInfo.save(activity, response.name, "",
                                        response.usid, false, null);// 存username与name
                                UserInfo.saveAlbumId(response.mobileAlbumId,
                                        activity.getApplicationContext());
                                UserInfo.saveReceiveAlbumId(
                                        response.receiveAlbumId,
                                        activity.getApplicationContext());
                                // 保存token数据
                                UserInfo.saveToken(NetworkHolder.bduss,
                                        activity.getApplicationContext());
                                UserInfo.saveCrypedUid(response.usid,
                                        activity.getApplicationContext());
                                // NetworkHolder.crypedUid and user_sid both receive response.usid.
                                NetworkHolder.crypedUid = response.usid;
                                NetworkHolder.mobileAlbumId = response.mobileAlbumId;
                                NetworkHolder.token_valid = true;
                                LogUtils.d("baiduphone", "token valid is " + NetworkHolder.token_valid);
                                NetworkHolder.user_sid = response.usid;
                                NetworkHolder.username = response.name;
                                
                                if (listener != null) {
                                    listener.onLoginSuccess();
                                }

                            } else {
                                // Reached both for a null response and for any nonzero error code.
                                ToastUtils
                                        .show(activity
                                                .getString(R.string.login_fail));
                            }
                        }
                    });
                }
            }
        });
    }

    public interface ILoginSuccessListener {
        public void onLoginSuccess();
    }
}
