/*
 * Connects the app's share flow to QWeibo through an OAuth token exchange and uploads a picture
 * with a caption as a signed POST. The constructor restores any saved keys from private
 * preferences into the static oauth record. login() registers this object as ShareLoginActivity's
 * listener and starts that activity. The auth steps then run in order: auth() fetches a request
 * token and builds the authorize URL, afterAuth() trades the redirect's verifier for an access
 * token, and onAuthFinish() saves the keys and username. innerShare(File, ...) starts an
 * UploadTask that signs the request with those keys off the UI thread and reports its status to
 * mOnShareListener.
 */
package cn.garrilix.motu.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.garrilix.motu.location.MyLocation;
import cn.garrilix.motu.share.qweibo.Constant;
import cn.garrilix.motu.share.qweibo.OAuthClient;
import cn.garrilix.motu.share.qweibo.OAuthData;
import cn.garrilix.motu.share.qweibo.OauthKey;
import cn.garrilix.motu.share.qweibo.QAsyncHandler;
import cn.garrilix.motu.share.qweibo.QParameter;
import cn.garrilix.motu.share.qweibo.QWeiboRequest;

import com.baidu.cloud.gallery.KeylockUnlockActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.keylock.KeylockManager;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.util.StatisticUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class QWeibo extends Share implements ShareLoginActivity.OnAuthFinishListener, ShareLoginActivity.OnAuthListener, QAsyncHandler {
    /**
     * Name of the private preferences file; the key constants below are entries inside it.
     */
    private static final String QWeibo_TOKEN = "QWeibo_token";
    private static final String TOKEN = "OAUTH_TOKEN";
    private static final String TOKEN_SECRET = "OAUTH_TOKEN_SECRET";
    private static final String CONSUMER_KEY = "OAUTH_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "OAUTH_CONSUMER_SECRET";
    private static final String USERNAME = "username";
    /**
     * Static and shared by every instance; auth() and afterAuth() replace it wholesale, and
     * UploadTask reads its four keys when signing.
     */
    public static OAuthData oauth;
    /**
     * Created only in auth(); if afterAuth() runs first, the dereference throws inside its try
     * block and afterAuth() returns false.
     */
    public static OAuthClient auth;

    private static final String TAG = QWeibo.class.getSimpleName();
    public String loggedUserName;

    private Context mContext;
    private SharedPreferences mSp;
    private UploadTask task;
    /**
     * Token and verifier parsed from the redirect URI in afterAuth() and copied into oauth.
     */
    private String mOauth_token;

    private String mOauth_verifier;


    /**
     * The secret and consumer values are read only when a token is stored, because logout()
     * removes all the keys together. With no stored token, oauth stays freshly constructed.
     */
    public QWeibo(Context context) {
        mContext = context;
        mSp = context.getSharedPreferences(QWeibo_TOKEN, Context.MODE_PRIVATE);

        oauth = new OAuthData("null");
        String oauth_stored = mSp.getString(TOKEN, null);
        if (oauth_stored != null) {
            oauth.setOauth_token(oauth_stored);
            String oauth_secret_stored = mSp.getString(TOKEN_SECRET, null);
            String oauth_consumer_key = mSp.getString(CONSUMER_KEY, null);
            String oauth_consumer_secret = mSp.getString(CONSUMER_SECRET, null);
            oauth.setOauth_token_secret(oauth_secret_stored);
            oauth.setOauth_consumer_key(oauth_consumer_key);
            oauth.setOauth_consumer_secret(oauth_consumer_secret);
        }
    }

    /**
     * Reports SUCCESSED unconditionally, whatever the login state.
     */
    @Override
    public int getStatus() {
        return SUCCESSED;
    }

    @Override
    public void logout() {
        // Removes the same five keys that onAuthFinish() writes, so isLoggedIn() returns false
        // after the commit.
        SharedPreferences.Editor editor = mSp.edit();
        editor.remove(TOKEN);
        editor.remove(TOKEN_SECRET);
        editor.remove(CONSUMER_KEY);
        editor.remove(CONSUMER_SECRET);
        editor.remove(USERNAME);

        editor.commit();
    }


    /**
     * Returns the account name saved by onAuthFinish(), or an empty string when none is stored.
     */
    @Override
    public String getLoggedUser() {
        return mSp.getString(USERNAME, "");
    }


    @Override
    public void setUser(String user, String pass) {
    }


    @Override
    public Boolean isLoggedIn() {
        // Logged in simply means a token string is present in preferences; the token's validity is
        // not checked.
        String str = mSp.getString(TOKEN, null);
        if (str == null) return false;
        else return true;
    }

    @Override
    public int login() {
        // Registers the listeners before launching the activity so that its callbacks reach this
        // instance. The method returns WAITING because the outcome arrives later through
        // onAuthFinish().
        ShareLoginActivity.setOnAuthFinishListener(this);
        ShareLoginActivity.setOnAuthListener(this);

        Intent intent = new Intent(mContext, ShareLoginActivity.class);

        intent.putExtra("className", Constant.class.getName());
        // When the keylock is enabled, the unlock screen is started and marked as shown, and the
        // login activity is started straight after it.
        if (SettingUtil.isKeylockEnable()) {
            Intent i = new Intent(mContext, KeylockUnlockActivity.class);
            mContext.startActivity(i);
            KeylockManager.getInstance(mContext).setKeylockScreenShowed(true);
        }
        mContext.startActivity(intent);

        return WAITING;
    }

    @Override
    public int innerShare(Bitmap bitmap, String text, MyLocation myLocation) {
        return WAITING;
    }

    @Override
    public int innerShare(File file, String text, MyLocation myLocation) {
        // Records the share statistic and tag before validating, so even a failed attempt is
        // counted.
        StatisticUtil.onEvent(mContext, StatisticUtil.SHARE_MODE, "QQ");
        umengCountTag = "QQ";
        // A missing file fails at once with OTHER_ERROR and no task is started.
        if (!file.exists()) {
            return OTHER_ERROR;
        }
        // Whitespace-only text such as "  " counts as empty and is replaced by the share_QQ_surfix
        // string.
        if(text.trim().equals("")){
            text=mContext.getResources().getString(R.string.share_QQ_surfix);
        }
        // The task is kept in a field so that cancel() can stop it; its result reaches
        // mOnShareListener from UploadTask.
        task = new UploadTask();
        task.execute(file, text);
        return WAITING;
    }

    @Override
    public String getName() {
        return mContext.getString(R.string.share_QWeibo);
    }

    /**
     * Returns the channel suffix only when used is true, and an empty string otherwise.
     */
    @Override
    protected String getSurfix(boolean used) {
        return used ? mContext.getString(R.string.share_QWeibo_surfix) : "";
    }

    @Override
    public int getStyle() {
        return STYLE_OAUTH;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;

    }

    @Override
    public void onAuthFinish(int status) {
        // On OK, copies the access token, the token secret, both consumer values and the account
        // name from the oauth left by afterAuth() into preferences, then reports SUCCESSED. Any
        // other status stores nothing and reports OTHER_ERROR.
        if (status == ShareLoginActivity.OK) {
            String oauth_token = oauth.getOauth_token();
            String oauth_token_secret = oauth.getOauth_token_secret();
            SharedPreferences.Editor editor = mSp.edit();
            editor.putString(TOKEN, oauth_token);
            editor.putString(TOKEN_SECRET, oauth_token_secret);
            editor.putString(CONSUMER_KEY, oauth.getOauth_consumer_key());
            editor.putString(CONSUMER_SECRET, oauth.getOauth_consumer_secret());
            editor.putString(USERNAME, oauth.getAccount().getName());
            editor.commit();
            mOnLoginListener.onLoginFinish(SUCCESSED);
        } else {
            mOnLoginListener.onLoginFinish(OTHER_ERROR);
        }
    }

    @Override
    public boolean afterAuth(final Intent intent) {
        Log.d(TAG, "afterauth:");
        Uri uri = intent.getData();
        // The token and verifier are copied only when the URI carries the app's callback scheme.
        // Other intents still go on to the exchange with oauth unchanged.
        if (uri != null && uri.toString().startsWith("cloudgallery://auth")) {
            mOauth_token = uri.getQueryParameter("oauth_token");
            mOauth_verifier = uri.getQueryParameter("oauth_verifier");
            oauth.setOauth_verifier(mOauth_verifier);
            oauth.setOauth_token(mOauth_token);
        }

        try {
            // Returns false when the exchange throws or when oauth reports ACCESS_TOKEN_FAILED,
            // and true otherwise.
            oauth = auth.accessToken(oauth);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (oauth.getStatus() == OAuthData.ACCESS_TOKEN_FAILED) {
            System.out.println("Access Token felid\ufffd\ufffd");
            return false;

        } else {
            return true;
        }

    }

    @Override
    public String auth() throws TimeStampException {
        Log.d(TAG, "auth");
        String url = null;
        try {
            // Starts from a fresh client and a request-state oauth that carries the callback URI.
            // Returns null when the request fails or when any exception other than a timestamp
            // rejection occurs.
            auth = new OAuthClient();
            oauth = new OAuthData(
                    "cloudgallery://auth");
            oauth = auth.requestToken(oauth);
            if (oauth.getStatus() == OAuthData.REQUEST_TOKEN_FAILED) {
                Log.d(TAG, "Request Token feild");
            } else if (oauth.getStatus() == OAuthData.TIMESTAMP_REFUSED) {
                throw new TimeStampException();
            } else {
                String oauth_token = oauth.getOauth_token();

                url = "http://open.t.qq.com/cgi-bin/authorize?oauth_token="
                        + oauth_token;
            }
        } catch (TimeStampException t) {
            throw t;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    @Override
    public void cancel() {
        // A live upload is cancelled, and its onCancelled() reports CANCEL. Only when no task is
        // running is CANCEL reported here.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
            return;
        }
        mOnShareListener.onShareFinish(CANCEL);
    }


    @Override
    public void onThrowable(Throwable arg0, Object arg1) {
        mOnShareListener.onShareFinish(OTHER_ERROR);
    }

    @Override
    public void onCompleted(int arg0, String arg1, Object arg2) {
        mOnShareListener.onShareFinish(SUCCESSED);
    }

    @Override
    public void release() {
        // After this, methods that use mContext, such as getName(), need setContext() first.
        mContext = null;
    }

    /**
     * Performs the signed post on a background thread. doInBackground() returns a status code that
     * onPostExecute() passes to mOnShareListener, or onCancelled() reports CANCEL instead.
     */
    private class UploadTask extends AsyncTask<Object, Void, Integer> {
        public String getLocalIpAddress() {
            // Walks the interfaces in enumeration order and returns the first non-loopback
            // address, which may be IPv4 or IPv6. Returns null when there is none or when
            // enumeration throws.
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            } catch (SocketException ex) {
                Log.e(TAG, ex.toString());
            }
            return null;
        }

        // params[0] is the picture file, params[1] the caption
        @Override
        protected Integer doInBackground(Object[] params) {
            String content = (String) params[1];
            QWeiboRequest mRequest = new QWeiboRequest();

            String url;
            List<QParameter> files = new ArrayList<QParameter>();
            String httpmethod = "POST";
            File file = (File) params[0];
            // A null file or a blank path selects the text-only endpoint. Otherwise the picture
            // endpoint is used and the file path travels as the pic part.
            if (null == file || file.getAbsolutePath().trim().equals("")) {
                url = "http://open.t.qq.com/api/t/add";
            } else {
                url = "http://open.t.qq.com/api/t/add_pic";

                files.add(new QParameter("pic", file.getAbsolutePath()));
            }
            // The signing key combines the consumer pair and the token pair held in the static
            // oauth.
            OauthKey token = new OauthKey();
            token.customKey = oauth.getOauth_consumer_key();
            token.customSecrect = oauth.getOauth_consumer_secret();
            token.tokenKey = oauth.getOauth_token();
            token.tokenSecrect = oauth.getOauth_token_secret();

            List<QParameter> parameters = new ArrayList<QParameter>();
            // The body parameters are the json response format, the caption and the client IP,
            // which may be null.
            parameters.add(new QParameter("format", "json"));
            try {
                parameters.add(new QParameter("content", new String(content.getBytes("UTF-8"))));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                mOnShareListener.onShareFinish(OTHER_ERROR);
            }
            parameters.add(new QParameter("clientip", getLocalIpAddress()));


            // An empty response or any exception maps to NETWORK_ERROR. Any non-empty response
            // counts as success without being parsed.
            try {
                String rlt = mRequest.syncRequest(url, httpmethod, token, parameters, files);
                if (TextUtils.isEmpty(rlt)) {
                    return NETWORK_ERROR;
                }
            } catch (Exception e) {
                return NETWORK_ERROR;
            }

            return SUCCESSED;
        }

        @Override
        protected void onPostExecute(Integer result) {

            mOnShareListener.onShareFinish(result);
        }


        @Override
        protected void onCancelled() {
            mOnShareListener.onShareFinish(CANCEL);
        }

    }

}
