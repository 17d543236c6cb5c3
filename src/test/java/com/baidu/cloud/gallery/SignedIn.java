package com.baidu.cloud.gallery;

import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;

import server.CloudServer;

/** Seeds a user on the server and saves the app's login as a restart finds it (App.initLogin). */
public final class SignedIn {
    private SignedIn() {
    }

    /** Returns the user's BDUSS. */
    public static String as(String name, String password) {
        String bduss = CloudServer.createUser(name, password);
        CloudAlbumListHelper.getSingleton().clear(); // the album list one earlier test kept
        App app = App.getInstance();
        UserInfo.save(app, name, password, CloudServer.userId(bduss), true, null);
        UserInfo.saveToken(bduss, app);
        app.initLogin();
        return bduss;
    }
}
