/*
 * Relays Facebook session events to listeners kept in two static lists. Callers register with the
 * add methods, and whoever drives the sign-in or sign-out calls the on... methods. Each of these
 * calls every registered listener in the order it was added, on the calling thread. There is no
 * removal, and a listener added twice hears each event twice.
 */
package cn.garrilix.motu.share.facebook;

import java.util.LinkedList;

/**
 * Tells every registered listener when a Facebook sign-in or sign-out happens. Listeners stay
 * registered for the life of the process.
 */
public class SessionEvents {

    private static final LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
    private static final LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

    public static interface AuthListener {
        public void onAuthSucceed();

        public void onAuthFail(String error);
    }

    public static interface LogoutListener {
        public void onLogoutBegin();

        public void onLogoutFinish();
    }

    public static void addAuthListener(AuthListener listener) {
        mAuthListeners.add(listener);
    }

    public static void addLogoutListener(LogoutListener listener) {
        mLogoutListeners.add(listener);
    }

    public static void onLoginSuccess() {
        for (AuthListener listener : mAuthListeners) {
            listener.onAuthSucceed();
        }
    }

    /**
     * Every auth listener gets the same error text, passed on unchanged even when it is null.
     */
    public static void onLoginError(String error) {
        for (AuthListener listener : mAuthListeners) {
            listener.onAuthFail(error);
        }
    }

    public static void onLogoutBegin() {
        for (LogoutListener l : mLogoutListeners) {
            l.onLogoutBegin();
        }
    }

    public static void onLogoutFinish() {
        for (LogoutListener l : mLogoutListeners) {
            l.onLogoutFinish();
        }
    }
}
