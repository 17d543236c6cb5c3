/*
 * Base for posting to one social service. Subclasses implement login, cancel and the two
 * innerShare variants, and report outcomes through the listener interfaces using the int codes
 * defined here. The Bitmap share appends the subclass's suffix to the text before delegating. The
 * File share passes the text unchanged and does not forward syncFeed.
 */
package cn.garrilix.motu.share;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.motu.location.MyLocation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

abstract public class Share {
    /**
     * Result codes passed to the listeners; SendMsgActivity acts on SUCCESSED, CONTENT_SAME,
     * NETWORK_ERROR, AUTH_EXPIRE and OTHER_ERROR.
     */
    public static final int START = 100;
    public static final int SUCCESSED = 0;
    public static final int NETWORK_ERROR = 1;
    public static final int AUTH_ERROR = 2;
    public static final int AUTH_EXPIRE = 3;
    public static final int WAITING = 4;
    public static final int CANCEL = 5;
    public static final int MEMORY_ERROR = 6;
    public static final int CONTENT_SAME = 7;
    public static final int OTHER_ERROR = -1;

    public static final int STYLE_OAUTH = 0;
    public static final int STYLE_PREF = 1;
    public static final int STYLE_OAUTH_SPEC = 2;

    public static String umengCountTag;

    /**
     * Returned by getStatus and never written in this class, so its value is up to the subclasses.
     */
    protected int mStatus;
    protected OnLoginListener mOnLoginListener;
    protected OnShareListener mOnShareListener;
    protected OnGetFriendsListener mOnGetFriendsListener;

    public static interface OnLoginListener {
        void onLoginFinish(int rst);
    }

    public static interface OnShareListener {
        void onShareFinish(int rst);
    }

    public static interface OnGetFriendsListener {
        void onGetFriendsFinish(List<String> list);
    }

    public int getStatus() {
        return mStatus;
    }

    abstract public int login();

    abstract public Boolean isLoggedIn();

    abstract public void logout();

    abstract public String getName();

    abstract public String getLoggedUser();

    abstract public void setContext(Context cxt);

    public int share(Bitmap mBitmap, String text, MyLocation myLocation, boolean bWonder) {
        // Joins the text and the suffix with one space: "hi" with the suffix "x" becomes "hi x".
        text = text + ' ' + getSurfix(bWonder);

        return innerShare(mBitmap, text, myLocation);
    }

    /**
     * Only the file, text and location reach innerShare; syncFeed is dropped.
     */
    public int share(File file, String extText, MyLocation location, boolean syncFeed) {
        return innerShare(file, extText, location);
    }

    public void getFriends(String uid) {

    }

    /**
     * Compresses the whole bitmap to JPEG at quality 100 in memory and returns the bytes.
     */
    protected byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        byte[] array = os.toByteArray();
        return array;
    }

    abstract protected int innerShare(Bitmap mBitmap, String text, MyLocation myLocation);

    abstract protected int innerShare(File file, String extText, MyLocation location);

    abstract public void release();

    abstract public void cancel();

    abstract protected String getSurfix(boolean bWonder);

    abstract public void setUser(String name, String pwd);

    abstract public int getStyle();

    /**
     * Each setter replaces the single stored listener of its kind.
     */
    public void setOnShareListener(OnShareListener listener) {
        mOnShareListener = listener;
    }

    public void setOnLoginListener(OnLoginListener listener) {
        mOnLoginListener = listener;
    }

    public void setOnGetFriendsListener(OnGetFriendsListener listener) {
        mOnGetFriendsListener = listener;
    }
}
