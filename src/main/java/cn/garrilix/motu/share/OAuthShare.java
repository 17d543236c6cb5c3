package cn.garrilix.motu.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.garrilix.lib.multipart.FilePart;
import cn.garrilix.lib.multipart.MultipartEntity;
import cn.garrilix.lib.multipart.Part;
import cn.garrilix.lib.multipart.StringPart;
import cn.garrilix.motu.location.MyLocation;

import com.baidu.cloud.gallery.KeylockUnlockActivity;
import com.baidu.cloud.gallery.keylock.KeylockManager;
import com.baidu.cloud.gallery.settings.SettingUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * A share platform with an OAuth 1.0 sign-in through ShareLoginActivity and a JSON status API:
 * post a status, with a picture as a multipart upload, and read the user's screen name. The
 * access token is kept in preferences. Results reach the listeners on the main thread.
 */
abstract class OAuthShare extends Share implements ShareLoginActivity.OnAuthFinishListener {
    private static final String TOKEN = "token";
    private static final String SECRET = "secret";
    private static final String USER = "user";

    protected Context mContext;
    private final SharedPreferences mSp;
    private final ShareLoginConstant mConstant;
    private AsyncTask<?, ?, ?> mTask;

    protected OAuthShare(Context context, ShareLoginConstant constant) {
        mContext = context;
        mConstant = constant;
        mSp = context.getSharedPreferences(getClass().getSimpleName() + "_token", Context.MODE_PRIVATE);
    }

    /** Address of the credentials call, which answers the account as {"screen_name":"x"}. */
    abstract protected String getVerifyUrl();

    abstract protected String getUpdateUrl();

    abstract protected String getUploadUrl();

    /** Name of the picture part of an upload. */
    abstract protected String getPictureName();

    /** Whether an error answer means the same text was posted before. */
    abstract protected boolean isSameContent(String body);

    @Override
    public Boolean isLoggedIn() {
        return mSp.getString(TOKEN, null) != null;
    }

    @Override
    public String getLoggedUser() {
        return mSp.getString(USER, "");
    }

    @Override
    public void logout() {
        mSp.edit().clear().commit();
    }

    /**
     * Opens ShareLoginActivity with this platform's OAuth addresses; the result comes to
     * onAuthFinish.
     */
    @Override
    public int login() {
        // the built-in signpost exchange, not the one QWeibo may have set
        ShareLoginActivity.setOnAuthListener(null);
        ShareLoginActivity.setOnAuthFinishListener(this);
        Intent intent = new Intent(mContext, ShareLoginActivity.class);
        intent.putExtra(ShareLoginActivity.EXTRA_CLASS_NAME, mConstant.getClass().getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // the browser is left and come back from, so the lock screen comes first
        if (SettingUtil.isKeylockEnable()) {
            Intent i = new Intent(mContext, KeylockUnlockActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
            KeylockManager.getInstance(mContext).setKeylockScreenShowed(true);
        }
        mContext.startActivity(intent);
        mStatus = WAITING;
        return WAITING;
    }

    /**
     * Keeps the access token, then asks the API for the account name. A refused token is
     * dropped again and reported as AUTH_ERROR, no answer as NETWORK_ERROR.
     */
    @Override
    public void onAuthFinish(int rst) {
        if (rst != ShareLoginActivity.OK) {
            finishLogin(AUTH_ERROR);
            return;
        }
        mSp.edit().putString(TOKEN, ShareLoginActivity.getToken())
                .putString(SECRET, ShareLoginActivity.getSecret()).commit();
        mTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    Answer answer = send(new HttpGet(getVerifyUrl()));
                    if (answer.code != HttpStatus.SC_OK) {
                        return AUTH_ERROR;
                    }
                    String name = new JSONObject(answer.body).getString("screen_name");
                    mSp.edit().putString(USER, name).commit();
                    return SUCCESSED;
                } catch (IOException e) {
                    return NETWORK_ERROR;
                } catch (Exception e) {
                    return OTHER_ERROR;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != SUCCESSED) {
                    logout();
                }
                finishLogin(result);
            }
        }.execute();
    }

    private void finishLogin(int rst) {
        mStatus = rst;
        if (mOnLoginListener != null) {
            mOnLoginListener.onLoginFinish(rst);
        }
    }

    @Override
    protected int innerShare(Bitmap bitmap, String text, MyLocation location) {
        File file = new File(mContext.getCacheDir(), getClass().getSimpleName() + "_share.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(getBytesFromBitmap(bitmap));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return OTHER_ERROR;
        }
        return innerShare(file, text, location);
    }

    /**
     * Posts text, with the file as picture when there is one. Returns WAITING; the result goes to
     * the share listener: SUCCESSED, CONTENT_SAME, AUTH_EXPIRE (the token is dropped),
     * NETWORK_ERROR or OTHER_ERROR.
     */
    @Override
    protected int innerShare(final File file, final String text, final MyLocation location) {
        mTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    return post(file, text, location);
                } catch (IOException e) {
                    return NETWORK_ERROR;
                } catch (Exception e) {
                    return OTHER_ERROR;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == AUTH_EXPIRE) {
                    logout();
                }
                mStatus = result;
                if (mOnShareListener != null) {
                    mOnShareListener.onShareFinish(result);
                }
            }
        }.execute();
        mStatus = WAITING;
        return WAITING;
    }

    private int post(File file, String text, MyLocation location) throws Exception {
        HttpPost post;
        if (file != null && file.exists()) {
            post = new HttpPost(getUploadUrl());
            List<Part> parts = new ArrayList<Part>();
            parts.add(new StringPart("status", text, "UTF-8"));
            if (location != null) {
                parts.add(new StringPart("lat", String.valueOf(location.latitude), "UTF-8"));
                parts.add(new StringPart("long", String.valueOf(location.longitude), "UTF-8"));
            }
            parts.add(new FilePart(getPictureName(), file, "image/jpeg", "UTF-8"));
            post.setEntity(new MultipartEntity(parts.toArray(new Part[parts.size()])));
        } else {
            post = new HttpPost(getUpdateUrl());
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            form.add(new BasicNameValuePair("status", text));
            if (location != null) {
                form.add(new BasicNameValuePair("lat", String.valueOf(location.latitude)));
                form.add(new BasicNameValuePair("long", String.valueOf(location.longitude)));
            }
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        }
        Answer answer = send(post);
        if (answer.code == HttpStatus.SC_OK) {
            return SUCCESSED;
        } else if (answer.code == HttpStatus.SC_UNAUTHORIZED) {
            return AUTH_EXPIRE;
        } else if (isSameContent(answer.body)) {
            return CONTENT_SAME;
        }
        return OTHER_ERROR;
    }

    /**
     * An answer's status code and body.
     */
    protected static class Answer {
        int code;
        String body;
    }

    /**
     * Signs the request with the stored access token and sends it.
     */
    protected Answer send(HttpRequestBase request) throws Exception {
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                mConstant.getConsumerKey(), mConstant.getConsumerSecret());
        consumer.setTokenWithSecret(mSp.getString(TOKEN, null), mSp.getString(SECRET, null));
        consumer.sign(request);
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse resp = client.execute(request);
            Answer answer = new Answer();
            answer.code = resp.getStatusLine().getStatusCode();
            answer.body = resp.getEntity() == null ? "" : EntityUtils.toString(resp.getEntity(), "UTF-8");
            return answer;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    public void cancel() {
        if (mTask != null) {
            mTask.cancel(true);
        }
        mStatus = CANCEL;
        if (mOnShareListener != null) {
            mOnShareListener.onShareFinish(CANCEL);
        }
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void release() {
        mContext = null;
    }

    /**
     * These platforms sign in through OAuth only, with no user name or password.
     */
    @Override
    public void setUser(String name, String pwd) {
    }

    @Override
    public int getStyle() {
        return STYLE_OAUTH;
    }

    @Override
    protected String getSurfix(boolean bWonder) {
        return "";
    }
}
