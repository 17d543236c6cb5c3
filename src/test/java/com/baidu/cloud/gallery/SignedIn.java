package com.baidu.cloud.gallery;

import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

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
        UserInfo.savePtoken(bduss, app);
        app.initLogin();
        return bduss;
    }

    /** Keeps what the app's sign-in keeps from get-user-info: the mobile album uploads go to and the user id share links carry. */
    public static void profile(String bduss) throws Exception {
        try (InputStream in = new URL("http://m.xiangce.baidu.com/mobileapp/get-user-info?bduss=" + bduss).openStream()) {
            JSONObject d = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
            UserInfo.saveAlbumId(d.getString("mobile_album_id"), App.getInstance());
            UserInfo.saveCrypedUid(d.getString("user_id"), App.getInstance());
        }
    }
}
