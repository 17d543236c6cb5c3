/*
 * Stand-in for the Renren Connect Android SDK: the session. authorize() has the user sign in on
 * Renren's page in the phone's browser (an OAuth request token of api.renren.com, which the
 * server replacement approves for the account signed in with); back in the app, the token is the
 * session once Renren names its user. The session is kept in the app's preferences so that a
 * later Renren object finds it (init). REST calls go to api.renren.com/restserver.do.
 */
package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenException;
import com.renren.api.connect.android.users.UserInfo;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.users.UsersGetInfoResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;

import host.SocialSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Renren {
    static final String SERVER = "http://api.renren.com/";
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

    /**
     * Opens Renren's sign-in page in the phone's browser; when the app shows again, the session is
     * the account's that signed in there, else the listener hears an auth error (on the main
     * thread). An empty api key is refused.
     */
    public void authorize(final Activity activity, final RenrenAuthListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (mApiKey == null || mApiKey.length() == 0) {
            fail(main, listener, "no api key");
            return;
        }
        new Thread("renren-authorize") {
            @Override
            public void run() {
                try {
                    final String token = SocialSdk.post(SERVER + "oauth/request_token", null, null, "oauth_consumer_key", mApiKey,
                            "oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)).replaceFirst("^oauth_token=([^&]*).*$", "$1");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            SocialSdk.signIn(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(SERVER + "oauth/authorize?oauth_token=" + token)),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            back(activity, token, listener);
                                        }
                                    });
                        }
                    });
                } catch (IOException e) {
                    fail(main, listener, e.toString());
                }
            }
        }.start();
    }

    /** Back from the sign-in page: the token becomes the session when Renren names its user. */
    private void back(Activity activity, String token, final RenrenAuthListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            JSONObject me = rest(token, null, "method", "users.getLoggedInUser");
            if (!me.has("uid")) {
                fail(main, listener, me.optString("error_msg"));
                return;
            }
            mAccessToken = token;
            mUid = me.getLong("uid");
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_TOKEN, mAccessToken).putLong(KEY_UID, mUid).commit();
            final Bundle values = new Bundle();
            values.putString("access_token", mAccessToken);
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(values);
                }
            });
        } catch (Exception e) {
            fail(main, listener, e.toString());
        }
    }

    private static void fail(Handler main, final RenrenAuthListener listener, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRenrenAuthError(new RenrenAuthError(msg));
            }
        });
    }

    /** A REST call of this app for a session (restserver.do); a photo goes as the "upload" part. */
    JSONObject rest(String session, byte[] upload, String... fields) throws IOException, JSONException {
        String[] all = new String[fields.length + 6];
        System.arraycopy(fields, 0, all, 0, fields.length);
        System.arraycopy(new String[] {"api_key", mApiKey, "session_key", session, "format", "JSON"}, 0, all, fields.length, 6);
        return new JSONObject(SocialSdk.post(SERVER + "restserver.do", "upload", upload, all));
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
