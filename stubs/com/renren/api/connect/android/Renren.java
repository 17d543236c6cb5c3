/*
 * Stand-in for the Renren Connect Android SDK: the session. There is no Renren to sign in to, so
 * authorize() accepts the request and opens a session of its own making (a token and a user id),
 * kept in the app's preferences so that a later Renren object finds it (init). The only user
 * it knows is the signed-in one.
 */
package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenException;
import com.renren.api.connect.android.users.UserInfo;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.users.UsersGetInfoResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class Renren {
    private static final String PREFS = "renren_sdk_session";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_UID = "uid";

    private final String mApiKey;
    private String mAccessToken;
    private long mUid;

    public Renren(String apiKey, String secret, String appId, Context context) {
        mApiKey = apiKey;
        init(context);
    }

    /** Reads the stored session, if any. */
    public void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mAccessToken = sp.getString(KEY_TOKEN, null);
        mUid = sp.getLong(KEY_UID, 0);
    }

    /** Opens a session and answers the listener on the main thread; an empty api key is refused. */
    public void authorize(Activity activity, final RenrenAuthListener listener) {
        final boolean ok = mApiKey != null && mApiKey.length() > 0;
        final Bundle values = new Bundle();
        if (ok) {
            mAccessToken = UUID.randomUUID().toString();
            mUid = 1 + new Random().nextInt(Integer.MAX_VALUE);
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_TOKEN, mAccessToken).putLong(KEY_UID, mUid).commit();
            values.putString("access_token", mAccessToken);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onComplete(values);
                } else {
                    listener.onRenrenAuthError(new RenrenAuthError("no api key"));
                }
            }
        });
    }

    public boolean isAccessTokenValid() {
        return mAccessToken != null;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public long getCurrentUid() {
        return mUid;
    }

    /** Ends the session and forgets the stored one. */
    public void logout(Context context) {
        mAccessToken = null;
        mUid = 0;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public UsersGetInfoResponseBean getUsersInfo(UsersGetInfoRequestParam param) throws RenrenException {
        if (!isAccessTokenValid()) {
            throw new RenrenException("not signed in");
        }
        List<UserInfo> users = new ArrayList<UserInfo>();
        for (String uid : param.getUids()) {
            if (!String.valueOf(mUid).equals(uid)) {
                throw new RenrenException("unknown user " + uid);
            }
            users.add(new UserInfo(mUid, "Renren user " + mUid));
        }
        return new UsersGetInfoResponseBean(users);
    }
}
