/*
 * Stand-in for the Facebook Android SDK: the session. authorize() has the user sign in on
 * Facebook's page in the phone's browser (an OAuth request token of api.facebook.com, which the
 * server replacement approves for the account signed in with); back in the app, the token is the
 * session once Facebook names its user. The token can be read and set for storing a session
 * between runs.
 */
package com.facebook.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import host.SocialSdk;

import org.json.JSONObject;

public class Facebook {
    /** A session lasts an hour, as far as this stand-in is concerned. */
    private static final long SESSION_MILLIS = 60 * 60 * 1000L;

    private String mAccessToken;
    private long mAccessExpires;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    /**
     * Opens Facebook's sign-in page in the phone's browser; when the app shows again, the session
     * is the account's that signed in there, else the listener hears onFacebookError (on the main
     * thread). An empty app id is refused through onError, as a dialog would.
     */
    public void authorize(final Context context, final String appId, String[] permissions, final DialogListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (appId == null || appId.length() == 0) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new DialogError("no app id"));
                }
            });
            return;
        }
        new Thread("facebook-authorize") {
            @Override
            public void run() {
                try {
                    final String token = AsyncFacebookRunner.post("oauth/request_token", null, "oauth_consumer_key", appId,
                            "oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)).replaceFirst("^oauth_token=([^&]*).*$", "$1");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            SocialSdk.signIn(context, new Intent(Intent.ACTION_VIEW, Uri.parse(AsyncFacebookRunner.SERVER
                                    + "oauth/authorize?oauth_token=" + token)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), new Runnable() {
                                        @Override
                                        public void run() {
                                            back(token, listener);
                                        }
                                    });
                        }
                    });
                } catch (Exception e) {
                    fail(main, listener, e.toString());
                }
            }
        }.start();
    }

    /** Back from the sign-in page: the token becomes the session when Facebook names its user. */
    private void back(String token, final DialogListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            String me = AsyncFacebookRunner.post("restserver.php", null, "method", "users.getLoggedInUser",
                    "access_token", token, "format", "json");
            if (me.startsWith("{")) {
                fail(main, listener, new JSONObject(me).optString("error_msg"));
                return;
            }
            mAccessToken = token;
            mAccessExpires = System.currentTimeMillis() + SESSION_MILLIS;
            final Bundle values = new Bundle();
            values.putString("access_token", mAccessToken);
            values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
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

    private static void fail(Handler main, final DialogListener listener, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onFacebookError(new FacebookError(msg));
            }
        });
    }

    public boolean isSessionValid() {
        return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }

    void endSession() {
        mAccessToken = null;
        mAccessExpires = 0;
    }
}
