/*
 * Covers the receive side's failure paths. setUp clears the server, creates alice as a peer and
 * bob as the signed-in user, places bob and opens NearShareReceiveActivity. Each test then shakes,
 * optionally pairs with alice, and waits for a given dialog class to be the latest one shown.
 */
package com.baidu.cloud.gallery.nearshare;

import android.app.Dialog;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.Peer;
import com.baidu.cloud.gallery.ui.dialog.NearShareMemoryErrorDialog;
import com.baidu.cloud.gallery.ui.dialog.NearSharePartnerCancelDialog;
import com.baidu.cloud.gallery.ui.dialog.NearShareTryAgainDialog1;
import com.baidu.location.LocationClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import server.CloudServer;

import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.png;
import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.signIn;
import static com.baidu.cloud.gallery.nearshare.NearShareReceiveActivityTest.waitForText;
import static org.junit.Assert.assertTrue;

/** What the receiving phone shows when no partner comes, the partner cancels, or its space is full. */
@RunWith(AppRunner.class)
public class NearShareRulesTest {
    private Host host;
    private Peer alice;
    private String bob;

    @Before
    public void setUp() throws Exception {
        // Reuses the receive test's setUp, which resets the fake server, so both classes start
        // from the same empty state.
        new NearShareReceiveActivityTest().setUp();
        host = new Host();
        alice = new Peer(CloudServer.createUser("alice", "pw1"));
        bob = CloudServer.createUser("bob", "pw2");
        signIn(bob);
        LocationClient.setPosition(39.90, 116.40);
        host.command("start com.baidu.cloud.gallery.nearshare.NearShareReceiveActivity");
        host.command("tap dialog_btn_confirm");
    }

    private void waitForDialog(Class<? extends Dialog> type) throws Exception {
        // Same polling as waitForText: up to 40 rounds of 200 ms app time plus 100 ms real time,
        // stopping once the latest dialog is of the wanted type.
        for (int i = 0; i < 40 && !type.isInstance(ShadowDialog.getLatestDialog()); i++) {
            host.run(200);
            Thread.sleep(100);
        }
        // The message is the latest dialog's string form, so a failure shows which dialog appeared
        // instead, or null if none did.
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), type.isInstance(ShadowDialog.getLatestDialog()));
    }

    /** alice offers a photo and answers the match with isConfirmed; bob shakes and accepts. */
    private void matchWithAlice(int confirmed) throws Exception {
        String p = CloudServer.addPicture(alice.bduss, null, "a.png", png(30, 30, 1), 0);
        alice.checkIn(39.9001, 116.4001, p);
        host.command("shake");
        waitForText(host, "dialog_title", "alice");
        alice.askMatch();
        // 0 makes alice decline and 1 makes her accept; the rest of the match runs the same either
        // way.
        alice.write("{\"isConfirmed\":" + confirmed + "}");
        host.command("tap btn_ok");
    }

    @Test
    public void noPartnerInTimeOffersToTryAgain() throws Exception {
        // No peer checks in, so the shake finds no partner and the app must offer another try.
        host.command("shake");
        waitForDialog(NearShareTryAgainDialog1.class);
    }

    @Test
    public void partnerCancelIsShown() throws Exception {
        matchWithAlice(0);
        waitForDialog(NearSharePartnerCancelDialog.class);
    }

    @Test
    public void noSpaceLeftIsShown() throws Exception {
        // With bob's quota at 0, an accepted match has no room for the photo.
        CloudServer.setQuota(bob, 0);
        matchWithAlice(1);
        waitForDialog(NearShareMemoryErrorDialog.class);
    }
}
