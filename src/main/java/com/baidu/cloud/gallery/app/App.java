package com.baidu.cloud.gallery.app;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.cloud.gallery.base.LocalImageManager;
import com.baidu.cloud.gallery.base.task.LaunchTaskExecutor;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

/**
 * The application. It sets up the static helpers, owns the local image manager and restores the
 * stored login into NetworkHolder.
 */
public class App extends Application {

    /**
     * Told when a stored login has just become valid, so the screen can leave its login cover.
     */
    public interface IActivityKnow {
        void onActivityKnow();
    }

    private static App sInstance;

    private LocalImageManager mLocalImageManager;

    private IActivityKnow mListener;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The helpers below keep this context; everything else reads it through them.
        SettingUtil.init(this);
        ToastUtils.init(this);
        Directories.init(this);
        mLocalImageManager = new LocalImageManager();
        mLocalImageManager.init(this);
        initLogin();
    }

    public LocalImageManager getLocalImageManager() {
        return mLocalImageManager;
    }

    /**
     * Only one listener is kept; null unregisters it.
     */
    public void setListener(IActivityKnow listener) {
        mListener = listener;
    }

    /**
     * Loads the stored account into NetworkHolder. A stored bduss makes the token valid, none
     * makes it invalid. The listener hears of it only when the token turns valid here.
     */
    public void initLogin() {
        boolean wasValid = NetworkHolder.token_valid;
        String bduss = UserInfo.getBduss(this);
        if (TextUtils.isEmpty(bduss)) {
            NetworkHolder.token_valid = false;
            return;
        }
        NetworkHolder.bduss = bduss;
        NetworkHolder.token = UserInfo.getPtoken(this);
        NetworkHolder.user_sid = UserInfo.getUserSid(this);
        NetworkHolder.username = UserInfo.getUsername(this);
        NetworkHolder.password = UserInfo.getPassword(this);
        NetworkHolder.isUsername = UserInfo.isUsername(this);
        NetworkHolder.crypedUid = UserInfo.getCrypedUid(this);
        NetworkHolder.share_uri = UserInfo.getShareUri(this);
        NetworkHolder.mobileAlbumId = UserInfo.getAlbumId(this);
        NetworkHolder.receiveAlbumId = UserInfo.getReceiveAlbumId(this);
        NetworkHolder.token_valid = true;
        if (!wasValid && mListener != null) {
            mListener.onActivityKnow();
        }
    }

    /**
     * false holds back the launch tasks; true runs the held ones and every later one at once.
     */
    public static void launchTaskExecutorReady(boolean ready) {
        LaunchTaskExecutor.setReady(ready);
    }
}
