/*
 * Requests the free extra storage twice as the same signed-in user. The first request succeeds,
 * and closing its dialog leaves the screen. The second fails with the already-added description.
 * Each round reopens the activity, confirms the first dialog, taps the request button and waits
 * three seconds. title reads the current dialog's title text for the checks.
 */
package com.baidu.cloud.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.baidu.cloud.gallery.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.CloudServer;

/** Free space, once. */
@RunWith(AppRunner.class)
public class AddUserSpaceActivityTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        CloudServer.reset();
        SignedIn.as("alice", "secret1");
    }

    /**
     * Reads whichever dialog title view Host finds at the moment of the call.
     */
    private String title() {
        return ((TextView) host.find("dialog_tv_title")).getText().toString();
    }

    @Test
    public void freeSpaceOnce() throws Exception {
        host.command("start com.baidu.cloud.gallery.AddUserSpaceActivity");
        host.command("tap dialog_btn_confirm");
        host.command("tap request_free_add_space");
        host.run(3000);
        assertEquals(App.getInstance().getString(R.string.add_space_succ), title());
        host.command("tap dialog_btn_confirm");
        // Once the success dialog is dismissed, either no activity remains or the top one is a
        // different screen.
        assertTrue(host.top() == null || !(host.top() instanceof AddUserSpaceActivity));

        host.command("start com.baidu.cloud.gallery.AddUserSpaceActivity");
        host.command("tap dialog_btn_confirm");
        host.command("tap request_free_add_space");
        host.run(3000);
        assertEquals(App.getInstance().getString(R.string.add_space_fail), title());
        assertEquals(App.getInstance().getString(R.string.ps_fail_had_add_space),
                ((TextView) host.find("dialog_tv_desc")).getText().toString());
    }
}
