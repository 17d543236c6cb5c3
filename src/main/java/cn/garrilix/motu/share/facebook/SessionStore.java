/*
 * Saves the Facebook session's access token and expiry time into a private preferences file and
 * reads them back into a session on a later start. After clear, restore sets a null token and an
 * expiry of 0.
 */
package cn.garrilix.motu.share.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook session's token and expiry in preferences between runs.
 */
public class SessionStore {
    private static final String KEY = "facebook-session";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";

    public static boolean save(Facebook session, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, session.getAccessToken());
        editor.putLong(EXPIRES, session.getAccessExpires());
        // commit writes at once and returns whether the write succeeded, which save passes on.
        return editor.commit();
    }

    /**
     * Returns whether the stored session is still valid.
     */
    public static boolean restore(Facebook session, Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        session.setAccessToken(sp.getString(TOKEN, null));
        session.setAccessExpires(sp.getLong(EXPIRES, 0));
        // The session is given the stored values even when they are missing or expired; the result
        // only reports whether they are usable.
        return session.isSessionValid();
    }

    public static void clear(Context context) {
        context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
