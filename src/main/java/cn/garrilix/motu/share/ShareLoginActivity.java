/*
 * Runs an OAuth 1.0 sign-in with the signpost library. onCreate creates a ShareLoginConstant
 * implementation from a class name, then AuthTask fetches a request token and opens the authorize
 * URL in a browser. When the callback URL comes back through onNewIntent, AfterAuthTask trades the
 * verifier for an access token, which getToken and getSecret then expose. If the user returns
 * without a callback, onResume reports FAILED. A static OnAuthListener can replace both network
 * steps, and results go to the static OnAuthFinishListener; consumer, provider, tokens and
 * listeners are static, so all instances share them.
 */
package cn.garrilix.motu.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.lang.reflect.Constructor;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;
import oauth.signpost.signature.HmacSha1MessageSigner;

/**
 * 分享组件中授权界面
 */
public class ShareLoginActivity extends Activity {

    /**
     * Intent extra holding the fully qualified name of the ShareLoginConstant class to create.
     */
    public static final String EXTRA_CLASS_NAME = "className";

    public static final int OK = 0;
    public static final int FAILED = 1;

    /**
     * The same string is the preferences file name and the key, so a relaunch without the extra
     * can still find the last provider class.
     */
    private static final String PRE_NAME = EXTRA_CLASS_NAME;

    /**
     * An AsyncTask can be executed only once, so each activity instance has its own task.
     */
    private final AuthTask task = new AuthTask();

    private static OnAuthListener mOnAuthListener;
    private static OnAuthFinishListener mOnAuthFinishListener;
    private static String mToken;
    private static String mTokenSecret;

    private static ShareLoginConstant constant;

    private Button mCancelBtn;
    private TextView mloginTitleTV;

    /**
     * Set once the browser is launched; from then on, onResume treats a return to this screen as
     * the end of the flow.
     */
    private boolean isLoading = false;
    /**
     * Set by onNewIntent so onResume knows the callback arrived and leaves the result to
     * AfterAuthTask.
     */
    private boolean isNewIntent = false;

    /**
     * Static so the consumer that holds the request token from auth is still there when afterAuth
     * runs.
     */
    private static CommonsHttpOAuthConsumer mConsumer;
    private static OAuthProvider mProvider;

    // 授权完成后的订制行为
    public static interface OnAuthFinishListener {
        public void onAuthFinish(int rst);
    }

    public static interface OnAuthListener {
        /**
         * Returns the authorization URL, where null counts as failure; TimeStampException makes
         * AuthTask report code 2.
         */
        String auth() throws OAuthMessageSignerException,
                OAuthNotAuthorizedException,
                OAuthExpectationFailedException,
                OAuthCommunicationException,
                TimeStampException;

        /**
         * Returns true when the callback intent yields an access token.
         */
        boolean afterAuth(Intent intent) throws OAuthMessageSignerException,
                OAuthNotAuthorizedException,
                OAuthExpectationFailedException,
                OAuthCommunicationException;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {

            setContentView(R.layout.share_login_activity);

            mloginTitleTV = (TextView) findViewById(R.id.sharelogin_title);
            mCancelBtn = (Button) findViewById(R.id.sharelogin_cancel);

            String className = getIntent().getStringExtra(EXTRA_CLASS_NAME);

            // A given class name is remembered; otherwise the last remembered one is used, which
            // AfterAuthTask clears.
            if (className != null) {
                getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE).edit().putString(PRE_NAME, className).commit();
            } else {
                className = getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE).getString(PRE_NAME, null);
            }

            try {
                // The class needs a public no-argument constructor; any failure here prints the
                // trace and finishes.
                Class<?> sharePro = Class.forName(className);
                Constructor<?> constructor = sharePro.getConstructor();
                constant = (ShareLoginConstant) constructor.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }

            mloginTitleTV.setText(constant.getProgressStringId());
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling leads to onCancelled, which reports FAILED if no authorize URL
                    // was obtained yet.
                    task.cancel(true);
                    finish();
                }
            });
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 处理授权完成后的结果
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Right after onCreate isLoading is still false, so nothing happens. After the browser was
        // opened, a resume without a preceding onNewIntent means the user came back without
        // authorizing.
        if (isLoading) {
            if (!isNewIntent) {
                authFinish(FAILED);
                isNewIntent = false;
            }
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private boolean afterAuth(Intent intent) throws OAuthMessageSignerException, OAuthNotAuthorizedException,
            OAuthExpectationFailedException, OAuthCommunicationException {
        boolean flag = false;
        Uri uri = intent.getData();
        // Only a URI that starts with the callback URL counts; anything else returns false without
        // any network call.
        if (uri != null && uri.toString().startsWith(ShareLoginConstant.CALL_BACK_URL)) {
            String verifier = uri.getQueryParameter("oauth_verifier");
            // Exchanges the request token and verifier for an access token, which then replaces
            // the request token values in mToken and mTokenSecret.
            mProvider.retrieveAccessToken(mConsumer, verifier);
            flag = true;
            mToken = mConsumer.getToken();
            mTokenSecret = mConsumer.getTokenSecret();
        }
        return flag;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Android calls onNewIntent before onResume, so this flag is set in time to stop onResume
        // from reporting FAILED.
        isNewIntent = true;
        new AfterAuthTask().execute(intent);
    }

    private class AfterAuthTask extends AsyncTask<Intent, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Intent... params) {
            // Putting null removes the remembered class name, so a later launch without the extra
            // cannot reuse it.
            getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(PRE_NAME, null)
                    .commit();
            boolean flag = false;
            try {
                if (mOnAuthListener == null) {
                    flag = afterAuth(params[0]);
                } else {
                    flag = mOnAuthListener.afterAuth(params[0]);
                }
            } catch (OAuthMessageSignerException e) {
                e.printStackTrace();
            } catch (OAuthNotAuthorizedException e) {
                e.printStackTrace();
            } catch (OAuthExpectationFailedException e) {
                e.printStackTrace();
            } catch (OAuthCommunicationException e) {
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                authFinish(OK);
            } else {
                authFinish(FAILED);
            }
            finish();
        }
    }

    /**
     * Null before any sign-in, the request token after auth, and the access token after a
     * successful afterAuth.
     */
    public static String getToken() {
        return mToken;
    }

    public static String getSecret() {
        return mTokenSecret;
    }

    // 授权完成后回调
    private void authFinish(int rst) {
        // Without a finish listener the result is dropped and the activity just closes.
        if (mOnAuthFinishListener != null) {
            mOnAuthFinishListener.onAuthFinish(rst);
        } else {
            finish();
        }
    }

    public static void setOnAuthFinishListener(OnAuthFinishListener listener) {
        mOnAuthFinishListener = listener;
    }

    public static void setOnAuthListener(OnAuthListener listener) {
        mOnAuthListener = listener;
    }

    private String auth() throws OAuthMessageSignerException, OAuthNotAuthorizedException,
            OAuthExpectationFailedException, OAuthCommunicationException {
        // The consumer and provider are rebuilt on each auth call, and requests are signed with
        // HMAC-SHA1.
        mConsumer = new CommonsHttpOAuthConsumer(constant.getConsumerKey(), constant.getConsumerSecret());
        mConsumer.setMessageSigner(new HmacSha1MessageSigner());
        mProvider = new CommonsHttpOAuthProvider(constant.getRequestUrl(), constant.getAccessUrl(), constant.getAuthorizeUrl());
        // Tells the provider whether the service follows OAuth 1.0a, which governs how the
        // verifier is handled.
        mProvider.setOAuth10a(constant.isOAuth10a());
        // Network call; the service will redirect the approved user to the callback URL.
        String authUrl = mProvider.retrieveRequestToken(mConsumer, ShareLoginConstant.CALL_BACK_URL);
        mToken = mConsumer.getToken();
        mTokenSecret = mConsumer.getTokenSecret();
        return authUrl;
    }

    // 异步的方式请求授权的地址
    private class AuthTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Stored on the task so both onPostExecute and onCancelled can see whether a URL was
         * obtained.
         */
        String authUrl = null;

        @Override
        protected Integer doInBackground(Void... disable) {
            try {
                if (mOnAuthListener == null) {
                    authUrl = auth();
                } else {
                    authUrl = mOnAuthListener.auth();
                }
                return authUrl == null ? FAILED : OK;
            } catch (OAuthMessageSignerException e) {
                e.printStackTrace();
            } catch (OAuthNotAuthorizedException e) {
                e.printStackTrace();
            } catch (OAuthExpectationFailedException e) {
                e.printStackTrace();
            } catch (OAuthCommunicationException e) {
                e.printStackTrace();
            } catch (TimeStampException e) {
                e.printStackTrace();
                // Code 2, beyond OK and FAILED, marks a timestamp error so that handlePost can
                // show its own toast.
                return 2;
            }
            return FAILED;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == OK) {
                // Set before leaving for the browser, so the next onResume treats the return as
                // the end of the flow.
                isLoading = true;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
            } else {
                handlePost(result);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancel after the URL arrived only closes the screen, without reporting a result.
            if (authUrl == null) {
                authFinish(FAILED);
            }
            finish();
        }
    }

    private void handlePost(Integer result) {
        try {
            // Only code 2 shows a toast, and errors from showing it are ignored; every path here
            // reports FAILED.
            if (result == 2) {
                ToastUtils.show(R.string.login_timestamp_error);
            }
        } catch (Exception e) {
        }
        authFinish(FAILED);
        finish();
    }
}
