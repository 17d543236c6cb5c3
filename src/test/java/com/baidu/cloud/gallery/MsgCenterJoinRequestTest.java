/*
 * Follows a group join request from the owner's message centre to the applicant's. Alice owns a
 * group with one post, and bob and carol apply. Alice declines carol and accepts bob, who then
 * opens the group from his own message centre and sees its one post. Each step waits through await
 * on the list, the server or the top screen.
 */
package com.baidu.cloud.gallery;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MsgCenterJoinRequestTest extends GroupTestBase {
    @Test
    public void approveAJoinRequestThenTheNewMemberOpensTheGroup() throws Exception {
        String bob = CloudServer.createUser("bob", "secret1");
        String carol = CloudServer.createUser("carol", "secret1");
        signIn("alice");
        String alice = CloudServer.createUser("alice", "secret1");
        String g = CloudServer.createGroup(alice, "Trip", false, true);
        CloudServer.addPost(alice, g, "Day one", jpeg(0xff0000));
        CloudServer.applyToJoin(bob, g, "I am Bob");
        CloudServer.applyToJoin(carol, g, "I am Carol");
        host.command("start com.baidu.cloud.gallery.settings.MsgCenterActivity");
        host.command("tap dialog_btn_confirm");
        assertTrue(await(() -> shown("msg_center_item_btn_sure") == 2));
        // newest first: carol's request, then bob's
        host.command("tap msg_center_item_btn_cancle");
        // Declining carol's request removes her row, leaving only bob's accept button.
        assertTrue(await(() -> shown("msg_center_item_btn_sure") == 1));
        host.command("tap msg_center_item_btn_sure");
        assertTrue(await(() -> CloudServer.groupMembers(g).size() == 2));
        // The server's member map now holds alice and bob, each with the value it records for
        // them.
        assertEquals("{alice=1, bob=0}", CloudServer.groupMembers(g).toString());
        // alice signs out (the message centre drops her messages); bob hears of it in his message centre and opens the group from there
        com.baidu.cloud.gallery.base.MsgCenterManager.getInstance(host.top()).clearData();
        host.command("back");
        signIn("bob");
        host.command("start com.baidu.cloud.gallery.settings.MsgCenterActivity");
        host.command("tap dialog_btn_confirm");
        assertTrue(await(() -> shown("msg_center_item_title") == 1));
        ListView list = ((PullToRefreshListView) host.find("msg_center_list")).getRefreshableView();
        // The row is clicked on the inner ListView at child and position 1.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertTrue(await(() -> host.top() instanceof GroupAlbumActivity));
        host.command("tap dialog_btn_confirm");
        assertTrue(await(() -> ((GroupAlbumActivity) host.top()).mPostAdapter.getCount() == 1));
    }
}
