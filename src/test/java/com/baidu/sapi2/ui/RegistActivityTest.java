/*
 * Registers a new account bob in the zh-rCN locale: a phone number and password request an SMS
 * code, the code read back from the fake server is typed in, and after the user-name screen the
 * app is signed in on the main screen.
 */
package com.baidu.sapi2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.network.NetworkHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.CloudServer;

/** Register with a phone number and the SMS code, then fill in a user name. */
@RunWith(AppRunner.class)
@Config(qualifiers = "zh-rCN")
public class RegistActivityTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        CloudServer.reset();
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.command("tap top_tab_cloud");
        host.command("tap cover_login");
        host.command("tap dialog_btn_confirm");
        // title_btn_right on the login screen opens registration.
        host.command("tap title_btn_right");
        host.command("tap dialog_btn_confirm");
        host.command("type phone 13800138000");
        host.command("type password secret1");
        host.command("tap regist");
        host.run(2000);
        // Each regist tap raises an alert, confirmed after two seconds of host time.
        host.confirmAlert();
        // lastSmsCode gives the code the server sent to that number.
        host.command("type smscode " + CloudServer.lastSmsCode("13800138000"));
        host.command("tap regist");
        host.run(2000);
        host.confirmAlert();
        assertTrue(host.top() instanceof FillUnameActivity);
        host.command("type username bob");
        host.command("tap title_btn_right");
        host.run(3000);

        assertTrue(host.top() instanceof WelcomActivity);
        assertTrue(NetworkHolder.token_valid);
        assertEquals("bob", UserInfo.getUsername(App.getInstance()));
        // The saved token must belong to the same user id the app reports.
        assertEquals(NetworkHolder.user_sid, CloudServer.userId(UserInfo.getBduss(App.getInstance())));
    }
}
