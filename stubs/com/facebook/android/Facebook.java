/*
 * Stand-in for the Facebook Android SDK: the session. authorize() has the user sign in on
 * Facebook's page in the phone's browser (an OAuth request token of api.facebook.com, which the
 * server replacement approves for the account signed in with); back in the app, the token is the
 * session once Facebook names its user. The token can be read and set for storing a session
 * between runs.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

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
                            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Back(context, token, listener));
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AsyncFacebookRunner.SERVER
                                    + "oauth/authorize?oauth_token=" + token)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    });
                } catch (Exception e) {
                    fail(main, listener, e.toString());
                }
            }
        }.start();
    }

    /** Back from the sign-in page: the token becomes the session when Facebook names its user. */
    private class Back extends Thread implements Application.ActivityLifecycleCallbacks {
        private Activity mPaused;
        private final Context mContext;
        private final String mToken;
        private final DialogListener mListener;

        Back(Context context, String token, DialogListener listener) {
            super("facebook-authorize");
            mContext = context;
            mToken = token;
            mListener = listener;
        }

        /** The screen that the page covered shows again. */
        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == mPaused) {
                ((Application) mContext.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
                start();
            }
        }

        @Override
        public void run() {
            Handler main = new Handler(Looper.getMainLooper());
            try {
                String me = AsyncFacebookRunner.post("restserver.php", null, "method", "users.getLoggedInUser",
                        "access_token", mToken, "format", "json");
                if (me.startsWith("{")) {
                    fail(main, mListener, new JSONObject(me).optString("error_msg"));
                    return;
                }
                mAccessToken = mToken;
                mAccessExpires = System.currentTimeMillis() + SESSION_MILLIS;
                final Bundle values = new Bundle();
                values.putString("access_token", mAccessToken);
                values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onComplete(values);
                    }
                });
            } catch (Exception e) {
                fail(main, mListener, e.toString());
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mPaused = activity;
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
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
