package com.baidu.cloud.gallery;

import android.content.Context;

import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.UserInfo;

import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

/** Test helper: seeds a user on the server and stores the login the way App.initLogin restores it. */
public final class SavedLogin {
    private SavedLogin() {
    }

    public static String as(String name) {
        String bduss = CloudServer.createUser(name, "secret1");
        Context cx = RuntimeEnvironment.getApplication();
        UserInfo.save(cx, name, "secret1", CloudServer.userId(bduss), true, null);
        UserInfo.saveToken(bduss, cx);
        ((App) cx).initLogin();
        return bduss;
    }
}
