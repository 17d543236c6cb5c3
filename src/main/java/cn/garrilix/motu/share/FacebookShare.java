/*
 * Implements Share for Facebook: login runs the SDK's authorize dialog, and uploads send
 * photos.upload requests through AsyncFacebookRunner. The constructor restores any saved session
 * and registers listeners with SessionEvents. LoginDialogListener turns the dialog outcome into
 * SessionEvents calls, SessionListener saves or clears the stored session, and SampleAuthListener
 * sets mStatus and calls the login listener. Login and both innerShare overloads return WAITING at
 * once. Upload outcomes set mStatus and post UPLOAD_FINISH to mUploadHandler, which passes mStatus
 * to the share listener, so login and uploads share one mStatus field.
 */
package cn.garrilix.motu.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.garrilix.motu.location.MyLocation;
import cn.garrilix.motu.share.facebook.BaseRequestListener;
import cn.garrilix.motu.share.facebook.SessionEvents;
import cn.garrilix.motu.share.facebook.SessionStore;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Facebook分享操作类
 */
public class FacebookShare extends Share
{
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    private Facebook mFacebook;
    private AsyncFacebookRunner mAsyncRunner;
    Context mContext;
    /**
     * Requested at every authorize call through mPermissions, which the constructor points at this
     * array.
     */
    private static final String[] PERMISSIONS = 
        new String[] { "publish_stream", "read_stream", "offline_access" };
    private String[] mPermissions;
    
    private SessionListener mSessionListener;
    private Handler mHandler;
    private static final int UPLOAD_FINISH = 1;
    
    private Handler mUploadHandler;
    /* (non-Javadoc)
     * @see cn.garrilix.motu.share.Share#getStatus()
     */
    
    @Override
    public int getStatus() {
        return mStatus;
    }

    public FacebookShare(Context context)
    {
        // -1 marks that no login or upload has reported yet.
        mStatus = -1;
        mContext = context;
        mFacebook = new Facebook();
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        // Restoring the saved session lets isLoggedIn report a valid session right after
        // construction, without a new authorize.
        SessionStore.restore(mFacebook, context);
        // Each new instance registers its own listeners with SessionEvents.
        SessionEvents.addAuthListener(new SampleAuthListener());
        SessionEvents.addLogoutListener(new SampleLogoutListener());
        mPermissions = PERMISSIONS;
        mSessionListener = new SessionListener();
        // A no-argument Handler binds to the constructing thread's Looper, so this object has to
        // be built on a thread that has one; logout completion is posted here.
        mHandler = new Handler();
        // Upload callbacks arrive on the runner's background thread, and this handler moves the
        // onShareFinish call onto the constructing thread.
        mUploadHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if(msg.what == UPLOAD_FINISH)
                {
                    if (mOnShareListener != null) {
                        mOnShareListener.onShareFinish(mStatus);
                    }
                }
                super.handleMessage(msg);
            }
        };
        SessionEvents.addAuthListener(mSessionListener);
        SessionEvents.addLogoutListener(mSessionListener);
    }
    
    /* (non-Javadoc)
     * @see cn.garrilix.motu.share.Share#isLoggedIn()
     */
    
    @Override
    public Boolean isLoggedIn() {
        return mFacebook.isSessionValid();
    }

    /* (non-Javadoc)
     * @see cn.garrilix.motu.share.Share#login()
     */
    
    @Override
    public int login() {
        // The real result arrives later through SampleAuthListener as SUCCESSED or AUTH_ERROR.
        mStatus = WAITING;
        // Uses mContext, so setContext must have supplied a live context; after release it is
        // null.
        mFacebook.authorize(mContext, APP_ID, mPermissions, 
                new LoginDialogListener());
        return WAITING;
    }

    /**
     * This returns WAITING at once. The final status comes through SampleUploadListener and
     * mUploadHandler.
     */
    @Override
    public int innerShare(Bitmap bitmap, String caption, MyLocation location) {
        StatisticUtil.onEvent(mContext, StatisticUtil.SHARE_MODE, "Facebook");
        umengCountTag = "Facebook";
        Bundle params = new Bundle();
        params.putString("method", "photos.upload");
        byte[] imgData = getBytesFromBitmap(bitmap);
        params.putByteArray("picture", imgData);
        params.putString("caption", caption);
        // The response is handled later by a new SampleUploadListener, which carries its own
        // Message.
        mAsyncRunner.request(null, params, "POST", new SampleUploadListener());
        return WAITING;
    }

    @Override
    public int innerShare(File file, String caption, MyLocation location) {
        StatisticUtil.onEvent(mContext, StatisticUtil.SHARE_MODE, "Facebook");
        umengCountTag = "Facebook";
        // The buffer size comes from file.length() cast to int. A failed read is reported as
        // NETWORK_ERROR through mUploadHandler, and no request is sent.
        byte[] imgData = new byte[(int) file.length()];
        mStatus = WAITING;
        FileInputStream fileInputStream = null;
        try
        {
          fileInputStream = new FileInputStream(file);
          // readFully fills the whole buffer or throws, so a file shorter than its reported length
          // also counts as a failed read.
          new DataInputStream(fileInputStream).readFully(imgData);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mStatus = NETWORK_ERROR;
            // The handler delivers the error later, so the caller still gets WAITING first and
            // then onShareFinish with NETWORK_ERROR.
            mUploadHandler.sendEmptyMessage(UPLOAD_FINISH);
            return WAITING;
        }
        finally
        {
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        Bundle params = new Bundle();
        params.putString("method", "photos.upload");
        params.putByteArray("picture", imgData);
        params.putString("caption", caption);
        mAsyncRunner.request(null, params, "POST", new SampleUploadListener());
        return WAITING;
    }

    /* (non-Javadoc)
     * @see cn.garrilix.motu.share.Share#logout()
     */
    
    @Override
    public void logout() {
        // Logout listeners hear the beginning before the request is sent; the stored session is
        // cleared later, when LogoutRequestListener's completion reaches
        // SessionEvents.onLogoutFinish.
        SessionEvents.onLogoutBegin();
        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
        asyncRunner.logout(mContext, new LogoutRequestListener());
    }

    /* (non-Javadoc)
     * @see cn.garrilix.motu.share.Share#getLoggedUser()
     */
    
    @Override
    public String getLoggedUser() {
        // Returns a fixed resource string, not the account's real name.
        String facebookLoggedUser = mContext.getString(R.string.facebook_logged_user);
        
        return facebookLoggedUser;
    }

    /* (non-Javadoc)
     * @see cn.garrilix.motu.share.Share#setUser(java.lang.String, java.lang.String)
     */
    
    @Override
    public void setUser(String user, String pass) {
        // FaceBook不需要设置
    }

    /* (non-Javadoc)
     * @see cn.garrilix.motu.share.Share#getName()
     */
    
    @Override
    public String getName() {
        return mContext.getString(R.string.share_facebook);
    }

    @Override
    protected String getSurfix(boolean motu) {
        // The suffix is added only when motu is true; otherwise it is empty.
        return motu?mContext.getString(R.string.share_facebook_surfix):"";
    }

    /**
     * STYLE_OAUTH makes AccountActivity hide its user and password form.
     */
    @Override
    public int getStyle() {
        return STYLE_OAUTH;
    }
    
    private class SessionListener implements SessionEvents.AuthListener, 
        SessionEvents.LogoutListener
    {

        /* (non-Javadoc)
         * @see cn.garrilix.motu.share.facebook.SessionEvents.AuthListener#onAuthSucceed()
         */
        @Override
        public void onAuthSucceed()
        {
            // Persisting the session here is what gives the constructor's restore something to
            // load next time.
            SessionStore.save(mFacebook, mContext);
        }

        @Override
        public void onAuthFail(String error)
        {
        }

        @Override
        public void onLogoutBegin()
        {
        }

        /* (non-Javadoc)
         * @see cn.garrilix.motu.share.facebook.SessionEvents.LogoutListener#onLogoutFinish()
         */
        @Override
        public void onLogoutFinish()
        {
            // Clears the saved session so a later restore has nothing to load.
            SessionStore.clear(mContext);
        }
        
    }
    
    public class SampleUploadListener extends BaseRequestListener {
        /**
         * Created with the listener and reused by whichever callback fires.
         */
        private Message msg = new Message();

        @Override
        public void onComplete(final String response) {
            // mStatus is written before the message is sent, so the handler reads this result.
            mStatus = SUCCESSED;
            msg.what = UPLOAD_FINISH;
            mUploadHandler.sendMessage(msg);
        }
        
        @Override
        public void onIOException(IOException e) {
            // Only I/O failures map to NETWORK_ERROR; missing files, bad URLs and Facebook errors
            // below all map to OTHER_ERROR.
            mStatus = NETWORK_ERROR;
            msg.what = UPLOAD_FINISH;
            mUploadHandler.sendMessage(msg);
        }
        
        @Override
        public void onFileNotFoundException(FileNotFoundException e) {
            mStatus = OTHER_ERROR;
            msg.what = UPLOAD_FINISH;
            mUploadHandler.sendMessage(msg);
        }
        
        @Override
        public void onFacebookError(FacebookError e) {
            mStatus = OTHER_ERROR;
            msg.what = UPLOAD_FINISH;
            mUploadHandler.sendMessage(msg);
        }
        
        @Override
        public void onMalformedURLException(MalformedURLException e) {
            mStatus = OTHER_ERROR;
            msg.what = UPLOAD_FINISH;
            mUploadHandler.sendMessage(msg);
        }
    }
    
/*
 * Callback for finishing the logout request.
 */
private class LogoutRequestListener extends BaseRequestListener {
    @Override
    public void onComplete(String response) {
        // callback should be run in the original thread, 
        // not the background thread
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SessionEvents.onLogoutFinish();
            }
        });
    }
}

/*
 * The Callback for notifying the application when authorization
 * succeeds or fails.
 */
private final class LoginDialogListener implements Facebook.DialogListener {
    @Override
    public void onComplete(Bundle values) {
        // Success is reported through SessionEvents instead of going to the login listener
        // directly.
        SessionEvents.onLoginSuccess();
    }

    @Override
    public void onFacebookError(FacebookError error) {
        SessionEvents.onLoginError(error.getMessage());
    }
    
    @Override
    public void onError(DialogError error) {
        SessionEvents.onLoginError(error.getMessage());
    }

    @Override
    public void onCancel() {
        // A cancelled dialog counts as a login error with a fixed message.
        SessionEvents.onLoginError("Action Canceled");
    }
}

@Override
public void setContext(Context c)
{
    // AccountActivity calls this before login so the authorize dialog opens on the current
    // activity.
    mContext = c;
}

@Override
public void cancel()
{
    // CANCEL goes straight to the share listener, not through mUploadHandler.
    mOnShareListener.onShareFinish(CANCEL);
}

@Override
public void release()
{
    // After release, every method that reads mContext needs a new setContext first.
    mContext = null;
}

public class SampleAuthListener implements SessionEvents.AuthListener {
    
    @Override
    public void onAuthSucceed() {
        // AccountActivity's onLoginFinish receives this and closes with RESULT_OK.
        mStatus = SUCCESSED;
        if (mOnLoginListener != null) {
            mOnLoginListener.onLoginFinish(mStatus);
        }
    }

    @Override
    public void onAuthFail(String error) {
        // Every auth failure becomes AUTH_ERROR, whatever its message.
        mStatus = AUTH_ERROR;
        if (mOnLoginListener != null) {
            mOnLoginListener.onLoginFinish(mStatus);
        } 
    }
}

/**
 * Both callbacks are empty; clearing the session on logout is done by SessionListener.
 */
public class SampleLogoutListener implements SessionEvents.LogoutListener {
    public SampleLogoutListener() {
    }
    
    @Override
    public void onLogoutBegin() {
    }
    
    @Override
    public void onLogoutFinish() {
    }
}

}
