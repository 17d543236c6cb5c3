/*
 * Shares photos to Renren through the Renren SDK. The constructor builds the SDK client and an
 * auth listener, and login() starts SDK authorization from the current Activity. A completed auth
 * runs AfterLoginTask, which fetches the user's name over the network and saves the name, a
 * logged-in flag and the access token to private preferences. innerShare(File, ...) uploads the
 * photo asynchronously, and each SDK callback posts a status code to handler, which forwards it to
 * mOnShareListener. isLoggedIn() asks the SDK for token validity rather than reading preferences.
 */
package cn.garrilix.motu.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garrilix.motu.location.MyLocation;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.exception.RenrenException;
import com.renren.api.connect.android.photos.PhotoUploadRequestParam;
import com.renren.api.connect.android.photos.PhotoUploadResponseBean;
import com.renren.api.connect.android.users.UserInfo;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.users.UsersGetInfoResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;

import java.io.File;

public class RenrenOauth2 extends Share {
    private static final String SECRET = "YOUR_RENREN_SECRET";
    private static final String APP_ID = "YOUR_RENREN_APP_ID";
    private static final String API_KEY = "YOUR_RENREN_API_KEY";

    private static final String RENREN_TOKEN = "renren_token";
    private static final String USER_NAME = "renren_user";
    private static final String LOGGED_IN = "renren_logged";
    private static final String ACCESS_TOKEN = "renren_access_token";


    private RenrenAuthListener listener;
    private Context mContext;

    private Renren renren;
    private AsyncRenren asynRenren;
    protected SharedPreferences mSp;
    /**
     * Binds to the looper of the constructing thread. msg.what carries the share status, so upload
     * callbacks arriving on other threads reach the listener on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mOnShareListener.onShareFinish(msg.what);
        }
    };

    public RenrenOauth2(Context context) {
        mContext = context;
        renren = new Renren(API_KEY, SECRET, APP_ID, mContext);

        // Runs in the constructor so that listener is set before any login() passes it to
        // authorize.
        initListener();

        mSp = mContext.getSharedPreferences(RENREN_TOKEN, Context.MODE_PRIVATE);
    }

    private void initListener() {
        // Auth errors clear stored credentials and report AUTH_ERROR, and both cancel paths report
        // CANCEL. On completion, SUCCESSED is delayed until AfterLoginTask has saved the session.
        listener = new RenrenAuthListener() {


            @Override
            public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
                logout();
                mOnLoginListener.onLoginFinish(AUTH_ERROR);
            }

            @Override
            public void onComplete(Bundle values) {
                new AfterLoginTask().execute();
            }

            @Override
            public void onCancelLogin() {
                mOnLoginListener.onLoginFinish(CANCEL);
            }

            @Override
            public void onCancelAuth(Bundle values) {
                mOnLoginListener.onLoginFinish(CANCEL);
            }
        };


    }

    /**
     * Runs off the UI thread because getLoggedUserNetwork() makes a blocking request, and reports
     * SUCCESSED only after the commit. When the name lookup fails, putString with null removes
     * USER_NAME, so getLoggedUser() then returns null.
     */
    private class AfterLoginTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences.Editor edit = mSp.edit();
            edit.putString(USER_NAME, getLoggedUserNetwork());
            edit.putBoolean(LOGGED_IN, true);
            edit.putString(ACCESS_TOKEN, renren.getAccessToken());
            edit.commit();
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            mOnLoginListener.onLoginFinish(SUCCESSED);
        }

    }



    @Override
    public void setContext(Context context) {
        this.mContext = context;
    }


    @Override
    public Boolean isLoggedIn() {

        // Validity comes from the SDK's own state, not from the LOGGED_IN flag stored here.
        return renren.isAccessTokenValid() ? true : false;
    }

    @Override
    public String getLoggedUser() {
        // An empty or missing stored name is returned as null.
        String strUserName = mSp.getString(USER_NAME, "");
        if (strUserName.equals(""))
            strUserName = null;
        return strUserName;
    }

    @Override
    public int login() {
        // Requires mContext to be an Activity, or the cast throws ClassCastException. The outcome
        // arrives later through listener.
        renren.authorize((Activity) mContext, listener);
        return WAITING;
    }

    @Override
    public void setUser(String name, String password) {
    }

    /**
     * 向人人网站分享照片
     *
     * @param file
     * @param text
     */
    @Override
    protected int innerShare(File file, String text,MyLocation myLocation) {
        StatisticUtil.onEvent(mContext, StatisticUtil.SHARE_MODE, "RenRen");
        umengCountTag = "RenRen";
        // Without a valid token no upload is attempted and OTHER_ERROR is returned at once.
        if (renren.isAccessTokenValid()) {
            PhotoUploadRequestParam photoParam = new PhotoUploadRequestParam();
            photoParam.setFile(file);
            photoParam.setCaption(text);
            asynRenren = new AsyncRenren(renren);
            asynRenren.publishPhoto(photoParam, new AbstractRequestListener<PhotoUploadResponseBean>() {

                @Override
                public void onComplete(PhotoUploadResponseBean photoUploadResponseBean) {
                    // A response whose pid, aid and uid are all 0 and whose caption is empty is
                    // treated as a failed upload.
                    if (photoUploadResponseBean.getPid() == 0L && photoUploadResponseBean.getAid() == 0L && photoUploadResponseBean.getUid() == 0L && TextUtils.isEmpty(photoUploadResponseBean.getCaption())) {
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else {
                        handler.sendEmptyMessage(SUCCESSED);
                    }
                }

                @Override
                public void onFault(Throwable fault) {
                    // Transport faults map to NETWORK_ERROR, while API errors below map to
                    // OTHER_ERROR.
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }

                @Override
                public void onRenrenError(RenrenError renrenError) {
                    handler.sendEmptyMessage(OTHER_ERROR);
                }

            });
            return WAITING;
        } else
            return OTHER_ERROR;
    }

    @Override
    protected int innerShare(Bitmap bitmap, String text,MyLocation myLocation) {
        return SUCCESSED;
    }

    @Override
    public void logout() {
        // Clears the three stored entries and then the SDK session, so isLoggedIn() also turns
        // false.
        SharedPreferences.Editor edit = mSp.edit();
        edit.remove(USER_NAME);
        edit.remove(LOGGED_IN);
        edit.remove(ACCESS_TOKEN);
        edit.commit();
        renren.logout(mContext);

    }

    @Override
    public String getName() {
        return mContext.getString(R.string.share_renren);
    }


    @Override
    public int getStyle() {
        return STYLE_OAUTH;
    }

    @Override
    protected String getSurfix(boolean used) {
        return used ? mContext.getString(R.string.share_renren_surfix) : "";
    }

    @Override
    public void cancel() {
    }

    private String getLoggedUserNetwork() {
        String currentUserName = null;
        // Re-initialises the SDK with the current context, then looks up the current uid and takes
        // the name from the first entry returned. Any exception, including one from an empty
        // result list, leaves the result null.
        renren.init(mContext);
        if (renren.isAccessTokenValid()) {
            try {
                String[] uids = {String.valueOf(renren.getCurrentUid())};
                UsersGetInfoRequestParam userinfoParam = new UsersGetInfoRequestParam(uids);
                UsersGetInfoResponseBean usersInfoBean = renren.getUsersInfo(userinfoParam);
                UserInfo userInfo = usersInfoBean.getUsersInfo().get(0);
                String userName = userInfo.getName();
                currentUserName = userName;
            } catch (RenrenException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return currentUserName;
    }

    @Override
    public void release() {
        // After this, methods that use mContext need setContext() first.
        mContext = null;
    }
}
