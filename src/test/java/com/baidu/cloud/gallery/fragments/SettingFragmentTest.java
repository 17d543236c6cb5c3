/*
 * Checks the Settings screen for a signed-in user. setUp resets the fake cloud server, signs alice
 * in, gives her a quota and opens SettingActivity past its opening dialog. The tests then read the
 * shown name and space and walk through logging out.
 */
package com.baidu.cloud.gallery.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.SignedIn;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.network.NetworkHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.CloudServer;

/** Settings home: name and space, log out. */
@RunWith(AppRunner.class)
public class SettingFragmentTest {
    private Host host;
    private String bduss;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        CloudServer.reset();
        bduss = SignedIn.as("alice", "secret1");
        // 2L << 30 is 2,147,483,648, which the screen should show as 2.0 in the total-space
        // string; nothing has been uploaded, so used space is expected as 0.0.
        CloudServer.setQuota(bduss, 2L << 30);
        host.command("start com.baidu.cloud.gallery.settings.SettingActivity");
        host.command("tap dialog_btn_confirm");
        host.run(1500);
    }

    /**
     * Looks the view up by its id name and returns its text; it fails with a ClassCastException if
     * that view is not a TextView.
     */
    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void showsNameAndSpace() throws Exception {
        assertEquals("alice", text("username"));
        assertEquals(App.getInstance().getString(R.string.settings_gallery_space_all, 2.0f), text("total_space"));
        assertEquals(App.getInstance().getString(R.string.settings_gallery_space, 0.0f), text("used_space"));
    }

    @Test
    public void logOut() throws Exception {
        host.command("tap setting_logout_layout");
        host.command("tap btn_ok");
        host.run(500);
        // Logging out must clear the token flag and the saved credential and replace the in-memory
        // one, and Settings then offers the login row instead.
        assertFalse(NetworkHolder.token_valid);
        assertNull(UserInfo.getBduss(App.getInstance()));
        assertNotEquals(bduss, NetworkHolder.bduss);
        assertEquals(View.VISIBLE, host.find("setting_login_layout").getVisibility());
    }
}
