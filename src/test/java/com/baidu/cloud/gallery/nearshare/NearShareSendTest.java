/*
 * Tests sending photos. bob owns an album Trip with three pictures, opens the near-share send
 * flow, picks photos and shakes while alice, a scripted peer, checks in nearby without pictures
 * and confirms. The test then checks the success dialog and what alice's side received and copied.
 */
package com.baidu.cloud.gallery.nearshare;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.Peer;
import com.baidu.cloud.gallery.ui.dialog.NearShareSendSuccessDialog;
import com.baidu.location.LocationClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import server.CloudServer;

import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.png;
import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class NearShareSendTest {
    @Before
    public void setUp() {
        new NearShareReceiveActivityTest().setUp();
    }

    @Test
    public void sendsChosenPhotosByShaking() throws Exception {
        Host host = new Host();
        Peer alice = new Peer(CloudServer.createUser("alice", "pw1"));
        String bob = CloudServer.createUser("bob", "pw2");
        String trip = CloudServer.addAlbum(bob, "Trip", 0);
        // Each picture differs in height (30, 31, 32) and in the third png argument, so the three
        // are distinct files.
        for (int i = 0; i < 3; i++) CloudServer.addPicture(bob, trip, "b" + i + ".png", png(30, 30 + i, i), 0);
        signIn(bob);
        LocationClient.setPosition(39.90, 116.40);
        // the cloud tab fetches the album list that the album picker shows
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.command("tap top_tab_cloud");
        host.run(2000);
        host.command("start com.baidu.cloud.gallery.nearshare.NearShareEntryActivity");
        host.command("tap dialog_btn_confirm");
        host.command("tap near_share_send");
        host.command("tap dialog_btn_confirm");
        host.run(500);
        // Opens the third cell of the album grid, then chooses grid cells 0 and 2, so two photos
        // are sent; both counts at the end expect 2.
        host.command("pick album_grid 2");
        host.run(2000);
        host.command("tap btn_ok");
        host.command("pick gridview 0");
        host.command("pick gridview 2");

        // No picture ids are passed: in this test alice only receives.
        alice.checkIn(39.9001, 116.4001);
        host.command("shake");
        NearShareReceiveActivityTest.waitForText(host, "dialog_title", "alice");
        alice.askMatch();
        alice.write("{\"isConfirmed\":1}");
        host.command("tap btn_ok");
        // Polls up to 20 rounds of 200 ms app time without real-time sleeps, then asserts once
        // more so a timeout fails plainly.
        for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof NearShareSendSuccessDialog); i++) host.run(200);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NearShareSendSuccessDialog);
        // the partner copies what was sent into its received album
        assertEquals(2, alice.match.getJSONArray("share_list").length());
        assertEquals(2, alice.copy().getJSONArray("picture_list").length());
    }
}
