/*
 * Tests the message centre. acceptedInto makes alice create groups and accept bob into each
 * through the server, giving bob one message per group. openCentreAtItsEnd signs bob in, walks
 * from the main screen to the centre and scrolls to the last row. The tests then swipe to load the
 * next page or to refresh, and a third test checks the new-message dot in Settings.
 */
package com.baidu.cloud.gallery.settings;

import android.widget.ListView;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.GroupAlbumActivity;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.Peer;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.base.MsgCenterManager;
import com.baidu.cloud.gallery.data.AlbumObj;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

import server.CloudServer;

import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.count;
import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.signIn;
import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class MsgCenterActivityTest {
    @Before
    public void setUp() {
        CloudServer.reset();
    }

    /** alice lets bob into n groups of hers: bob gets n "join accepted" messages. */
    static void acceptedInto(Peer alice, Peer bob, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Each group is created with invite off and upload on and named "Trip 0", "Trip 1" and
            // so on; its id is read from data.group.group_id in the answer.
            String g = alice.post("add-group", "group_name", "Trip " + i, "allow_invite", 0, "allow_upload", 1)
                    .getJSONObject("data").getJSONObject("group").getString("group_id");
            bob.post("apply-join-group", "group_id", g, "apply_content", "me");
            // Acceptance names bob by his server user id, looked up from his credential.
            alice.post("handle-join-group", "group_id", g, "user_id", CloudServer.userId(bob.bduss), "allow", 1);
        }
    }

    /** The user opens the message centre from Settings; its first page of 20 shows, scrolled to its end. */
    private static ListView openCentreAtItsEnd(Host host, String bduss) throws Exception {
        signIn(bduss);
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.command("tap main_more_btn");
        host.command("tap main_operation_setting");
        host.command("tap dialog_btn_confirm");
        host.command("tap setting_msgCenter_layout");
        host.command("tap dialog_btn_confirm");
        host.run(1000);
        assertTrue(host.top() instanceof MsgCenterActivity);
        // With 21 or more messages, only the first 20 are loaded at first.
        assertEquals(20, count(host, "msg_center_list"));
        // The pull-to-refresh wrapper is found by id, but the ListView inside it is what gets
        // scrolled and clicked.
        ListView list = (ListView) ((PullToRefreshBase<?>) host.find("msg_center_list")).getRefreshableView();
        // Selecting the last row puts the list at its end, so the next swipe asks for the
        // following page.
        list.setSelection(list.getCount() - 1);
        host.run(200);
        return list;
    }

    @Test
    public void messageCentrePagesRefreshesAndOpensTheGroup() throws Exception {
        Host host = new Host();
        Peer alice = new Peer(CloudServer.createUser("alice", "pw1"));
        Peer bob = new Peer(CloudServer.createUser("bob", "pw2"));
        acceptedInto(alice, bob, 21);
        ListView list = openCentreAtItsEnd(host, bob.bduss);
        // With 21 messages, swiping past the end fetches the second page, whose single item makes
        // 21 rows.
        swipe(list, 30);
        host.run(1000);
        assertEquals(21, count(host, "msg_center_list"));
        // a new message, pulled in by a refresh, comes first and opens its group
        acceptedInto(alice, bob, 1);
        list.setSelection(0);
        host.run(200);
        // A swipe of -600 at the top refreshes the list back to its first page, so 20 rows show
        // instead of 21.
        swipe(host.find("msg_center_list"), -600);
        host.run(1000);
        assertEquals(20, count(host, "msg_center_list"));
        // Clicks position 1, expected to be the newest message; its group opens in
        // GroupAlbumActivity, passed as the serializable "gallery" inside the "gallery_bundle"
        // extra.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        host.run(1000);
        assertTrue(host.top() instanceof GroupAlbumActivity);
        AlbumObj group = (AlbumObj) host.top().getIntent().getBundleExtra("gallery_bundle").getSerializable("gallery");
        assertEquals("Trip 0", group.name);
    }

    @Test
    public void nextPageLoadsOnceTheServerIsBackAfterAFailure() throws Exception {
        Host host = new Host();
        Peer alice = new Peer(CloudServer.createUser("alice", "pw1"));
        Peer bob = new Peer(CloudServer.createUser("bob", "pw2"));
        acceptedInto(alice, bob, 21);
        ListView list = openCentreAtItsEnd(host, bob.bduss);
        // The first try at the second page is made while the server is down and adds nothing.
        CloudServer.setDown(true);
        swipe(list, 30);
        host.run(1000);
        assertEquals(20, count(host, "msg_center_list"));
        CloudServer.setDown(false);
        // The same swipe after recovery must still load the page, so a failed load must not leave
        // paging stuck.
        swipe(list, 30);
        host.run(1000);
        assertEquals(21, count(host, "msg_center_list"));
    }

    @Test
    public void settingsShowTheNewMessageDotUntilTheCentreIsOpened() throws Exception {
        // the polling manager is one per process: start this run with a fresh one
        Field f = MsgCenterManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        // The old instance's task is cancelled before the field is cleared, so its polling does
        // not keep running alongside the new one.
        if (f.get(null) != null) ((MsgCenterManager) f.get(null)).cancelTask();
        f.set(null, null);
        Host host = new Host();
        Peer alice = new Peer(CloudServer.createUser("alice", "pw1"));
        Peer bob = new Peer(CloudServer.createUser("bob", "pw2"));
        acceptedInto(alice, bob, 1);
        signIn(bob.bduss);
        host.command("start com.baidu.cloud.gallery.settings.SettingActivity");
        host.command("tap dialog_btn_confirm");
        // 3000 ms gives the polling time to find bob's single unread message.
        host.run(3000);
        assertTrue(host.find("msgCenter_new_icon").isShown());
        host.command("tap setting_msgCenter_layout");
        host.command("tap dialog_btn_confirm");
        host.run(1000);
        host.command("back");
        host.run(500);
        // The dot is looked up inside the message-centre row after coming back from the centre.
        assertFalse(host.find("setting_msgCenter_layout").findViewById(R.id.msgCenter_new_icon).isShown());
    }
}
