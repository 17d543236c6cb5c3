/*
 * Tests receiving photos by shaking phones. A scripted peer stands in for the partner phone and
 * talks to the fake server while the app runs in the Host. The shared waitForText helper is also
 * used by the other near-share tests to wait for the partner's name to appear.
 */
package com.baidu.cloud.gallery.nearshare;

import android.widget.TextView;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.Peer;
import com.baidu.cloud.gallery.PicsOfGalleryActivity;
import com.baidu.location.LocationClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.CloudServer;

import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.count;
import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.png;
import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class NearShareReceiveActivityTest {
    @Before
    public void setUp() {
        CloudServer.reset();
    }

    /** Runs the app until the view shows the text (the phones talk to the server meanwhile). */
    public static void waitForText(Host host, String id, String text) throws Exception {
        // Up to 40 rounds, each advancing the app by 200 ms and sleeping 100 ms of real time so
        // the peer's server traffic can land; the loop stops as soon as the text matches.
        for (int i = 0; i < 40 && !text.equals(((TextView) host.find(id)).getText().toString()); i++) {
            host.run(200);
            Thread.sleep(100);
        }
        // Repeats the check after the loop so a timeout fails with both the expected and the shown
        // text in the message.
        assertEquals(text, ((TextView) host.find(id)).getText().toString());
    }

    @Test
    public void entryReceiveGetsThePartnersPhotosByShaking() throws Exception {
        Host host = new Host();
        Peer alice = new Peer(CloudServer.createUser("alice", "pw1"));
        String p1 = CloudServer.addPicture(alice.bduss, null, "a1.png", png(30, 30, 1), 0);
        String p2 = CloudServer.addPicture(alice.bduss, null, "a2.png", png(30, 31, 2), 0);
        signIn(CloudServer.createUser("bob", "pw2"));
        LocationClient.setPosition(39.90, 116.40);
        host.command("start com.baidu.cloud.gallery.nearshare.NearShareEntryActivity");
        host.command("tap dialog_btn_confirm");
        host.command("tap near_share_receive");
        host.command("tap dialog_btn_confirm");
        host.run(500);

        // alice checks in about 0.0001 degrees from bob's 39.90, 116.40 with both pictures, then
        // bob shakes; her name in the dialog title means the server paired them.
        alice.checkIn(39.9001, 116.4001, p1, p2);
        host.command("shake");
        waitForText(host, "dialog_title", "alice");
        // The peer asks for the match and confirms it with isConfirmed 1 before bob accepts on his
        // side.
        alice.askMatch();
        alice.write("{\"isConfirmed\":1}");
        host.command("tap btn_ok");
        host.run(2000);
        String received = ((TextView) host.find("des_tv")).getText().toString();
        assertTrue(received, received.startsWith("alice "));
        host.command("tap btn_ok");
        host.run(1000);
        host.command("tap dialog_btn_confirm");
        host.run(1000);
        // After the summary and its confirmations, the received photos open in the gallery view
        // titled Received, holding both of alice's pictures.
        assertTrue(host.top() instanceof PicsOfGalleryActivity);
        assertEquals("Received", ((TextView) host.find("action_bar_title")).getText().toString());
        assertEquals(2, count(host, "grid_pics"));
    }
}
