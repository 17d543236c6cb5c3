/*
 * Covers two campaign features for a signed-in user against the server replacement. One test seeds
 * a campaign with two drawn pictures, a time an hour ahead and its links. It opens the look-alike
 * entry in mode 1, waits for the banner, follows it to the campaign screen, and fetches the link
 * handed to the browser. The other test opens the campaign screen and shows the e-mail dialog
 * directly. A malformed address gets the error toast, and a valid one ends up in the server's
 * list.
 */
package com.baidu.cloud.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.baidu.cloud.gallery.ui.dialog.InputEmailDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import server.CloudServer;

@RunWith(AppRunner.class)
public class CampaignTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        CloudServer.reset();
        host = new Host();
        SignedIn.as("ann", "secret1");
    }

    /** The look-alike entry shows the running campaign's banner; a tap opens its large picture, whose link the browser opens. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void bannerOpensCampaign() throws Exception {
        // The time argument is in epoch seconds, 3600 after the current moment.
        CloudServer.addCampaign(DrawnPhotos.landscape(), DrawnPhotos.face(0), System.currentTimeMillis() / 1000 + 3600,
                "http://m.xiangce.baidu.com/ad/wap", "http://xiangce.baidu.com/ad", "Join");
        host.command("start com.baidu.cloud.gallery.FaceRecognitionEntryActivity mode:int=1");
        host.command("tap dialog_btn_confirm");
        View banner = host.top().findViewById(R.id.title_banner_content);
        // The banner fills in the background, so this polls up to 20 times at 500 ms before the
        // visibility check.
        for (int i = 0; i < 20 && banner.getVisibility() != View.VISIBLE; i++) host.run(500);
        assertEquals(View.VISIBLE, banner.getVisibility());
        host.command("tap title_banner_content");
        assertTrue(String.valueOf(host.top()), host.top() instanceof FaceStarAdActivity);
        host.command("tap dialog_btn_confirm");
        host.command("tap tv_link");
        // Fetches the outgoing intent's data string over HTTP and requires a 200 answer, so the
        // link leads to something the server serves.
        assertEquals(200, ((HttpURLConnection) new URL(host.outside().getDataString()).openConnection()).getResponseCode());
    }

    /** An e-mail left for an award reaches the server; a malformed one is refused. */
    @Test
    public void emailForAward() throws Exception {
        host.command("start com.baidu.cloud.gallery.FaceStarAdActivity");
        // The dialog is built on the current activity and shown directly, not opened through any
        // screen control.
        new InputEmailDialog(host.top()).show();
        host.command("type edittext_email ann@");
        host.command("tap btn_submit");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_email_name), ShadowToast.getTextOfLatestToast());
        host.command("type edittext_email ann@example.com");
        host.command("tap btn_submit");
        // Submission is asynchronous, so this waits up to ten half-second steps for the server's
        // list to fill.
        for (int i = 0; i < 10 && CloudServer.awardEmails().isEmpty(); i++) host.run(500);
        assertEquals(1, CloudServer.awardEmails().size());
        // Only the tail of the stored entry, a space and then the address, is pinned; whatever
        // comes before it is not checked.
        assertTrue(CloudServer.awardEmails().get(0).endsWith(" ann@example.com"));
    }
}
