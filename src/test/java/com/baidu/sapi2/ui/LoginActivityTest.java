/*
 * Signs alice in through the login screens reached from the cloud tab's cover, from Settings, from
 * the Sina social page and from the upload button, then checks NetworkHolder and the saved
 * UserInfo. Each test drives the app with Host commands, confirming the alert with
 * dialog_btn_confirm after each new screen, and lets host time pass after tapping login so the
 * sign-in can finish.
 */
package com.baidu.sapi2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.settings.SettingActivity;

import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.CloudServer;
import server.SocialApi;

/** Sign in from the cloud tab's cover. */
@RunWith(AppRunner.class)
public class LoginActivityTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        // The server is reset and alice created again before each test, so every test signs in
        // against a fresh server.
        CloudServer.reset();
        CloudServer.createUser("alice", "secret1");
        CloudAlbumListHelper.getSingleton().clear(); // the album list one earlier test kept
    }

    @Test
    public void signInFromCloudCover() throws Exception {
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.command("tap top_tab_cloud");
        host.command("tap cover_login");
        host.command("tap dialog_btn_confirm");
        host.command("type username alice");
        host.command("type password secret1");
        host.command("tap login");
        host.run(3000);

        assertTrue(host.top() instanceof WelcomActivity);
        assertTrue(NetworkHolder.token_valid);
        String bduss = UserInfo.getBduss(App.getInstance());
        // The user id the server gives for the saved token must equal the user_sid the app keeps.
        assertEquals(CloudServer.userId(bduss), NetworkHolder.user_sid);
        assertEquals("alice", UserInfo.getUsername(App.getInstance()));
        host.run(1500);
        // After a further 1.5 s the screen is rebuilt and the cloud album grid is counted.
        host.screen();
        GridView grid = ((PullToRefreshGridView) host.find("row_list")).getRefreshableView();
        assertEquals(3, grid.getAdapter().getCount()); // the two system albums and the create cell
    }

    /** Sign in from Settings; a restart (App.initLogin) keeps the login. */
    @Test
    public void signInFromSettingsAndRestart() throws Exception {
        host.command("start com.baidu.cloud.gallery.settings.SettingActivity");
        host.command("tap dialog_btn_confirm");
        host.command("tap setting_login_layout");
        host.command("tap dialog_btn_confirm");
        host.command("type username alice");
        host.command("type password secret1");
        host.command("tap login");
        host.run(3000);
        assertTrue(host.top() instanceof SettingActivity);
        assertEquals("alice", ((TextView) host.find("username")).getText().toString());

        String bduss = NetworkHolder.bduss;
        // Clearing token_valid and bduss before initLogin shows that the login is restored from
        // what was saved, not from memory.
        NetworkHolder.token_valid = false; // as a new process starts
        NetworkHolder.bduss = null;
        App.getInstance().initLogin();
        assertTrue(NetworkHolder.token_valid);
        assertEquals(bduss, NetworkHolder.bduss);
    }

    /** Sign in through the social login page (Chinese only): a wrong password closes it signed out, the right one signs in. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void signInWithSinaWeiboPage() throws Exception {
        SocialApi.addAccount("sina", "li", "pw");
        host.command("start com.baidu.cloud.gallery.settings.SettingActivity");
        host.command("tap dialog_btn_confirm");
        host.command("tap setting_login_layout");
        host.command("tap dialog_btn_confirm");
        for (String password : new String[] {"nope", "pw"}) {
            // The second entry of the social ways list opens the Sina page; the first web command
            // shows the page, the second submits the account and password.
            host.command("pick sapi_social_ways 1");
            assertTrue(host.top() instanceof SocialLoginAcitivity);
            host.command("tap dialog_btn_confirm");
            host.command("web sapi_social_start_wv_show");
            host.command("web sapi_social_start_wv_show userId=li passwd=" + password);
            // The same steps leave token_valid false after the wrong password and true after the
            // right one.
            assertEquals(password.equals("pw"), NetworkHolder.token_valid);
        }
        host.run(3000);
        assertTrue(host.top() instanceof SettingActivity);
        // The stored username joins the provider and the account name: sina and li give sina_li.
        assertEquals("sina_li", UserInfo.getUsername(App.getInstance()));
    }

    /** Sign in from the upload button: afterwards the main screen is back on top. */
    @Test
    public void signInFromUploadButton() throws Exception {
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        // The main activity is kept so the test can check that the same instance, not a new one,
        // is on top after sign-in.
        WelcomActivity main = (WelcomActivity) host.top();
        host.command("tap iv_upload_image");
        host.command("tap dialog_btn_confirm");
        assertTrue(host.top() instanceof LoginActivity);
        host.command("type username alice");
        host.command("type password secret1");
        host.command("tap login");
        host.run(3000);
        assertTrue(NetworkHolder.token_valid);
        assertTrue(host.top() == main);
    }
}
