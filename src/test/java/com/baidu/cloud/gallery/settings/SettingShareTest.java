/*
 * Tests linking a Sina account through a fake social service. The browse command fills in the
 * login page, and linkButtons counts the rows that still offer a link button, which tells linked
 * accounts from unlinked ones.
 */
package com.baidu.cloud.gallery.settings;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.CloudServer;
import server.SocialApi;

@RunWith(AppRunner.class)
public class SettingShareTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        CloudServer.reset();
        host = new Host();
    }

    /** Link a Sina account (a wrong password first), see its name, unlink it. */
    @Test
    public void linksAndUnlinksASinaAccount() throws Exception {
        SocialApi.addAccount("sina", "li", "pw");
        host.command("start com.baidu.cloud.gallery.settings.SettingShareActivity");
        host.command("tap dialog_btn_confirm");
        host.command("tap checkin_btn");
        host.run(1500);
        host.command("browse userId=li passwd=wrong");
        host.run(500);
        // A wrong password leaves the user on the same screen with both rows still unlinked.
        assertEquals(SettingShareActivity.class, host.top().getClass());
        assertEquals(2, linkButtons());
        host.command("tap checkin_btn");
        host.run(1500);
        host.command("browse userId=li passwd=pw");
        host.run(1500);
        assertEquals("li", ((TextView) host.find("binded")).getText().toString());
        // Once linked, the row shows the account name and hides its link button.
        assertEquals(1, linkButtons());
        host.command("tap checkout_btn");
        assertEquals(2, linkButtons());
    }

    private int linkButtons() {
        // Counts each row of accounts_list whose checkin_btn is visible; rows where it is gone or
        // invisible add 0.
        ViewGroup list = (ViewGroup) host.find("accounts_list");
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            n += list.getChildAt(i).findViewById(R.id.checkin_btn).getVisibility() == android.view.View.VISIBLE ? 1 : 0;
        }
        return n;
    }
}
