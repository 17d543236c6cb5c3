/*
 * A plain member comments on a post, replies to their own comment and deletes the first one, all
 * on the comment screen. It then checks that the group page's row shows the new reply count. The
 * server's replies list is checked against the screen's list, which holds one row more than there
 * are replies.
 */
package com.baidu.cloud.gallery;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GroupAlbumPicCommentActivityTest extends GroupTestBase {
    @Test
    public void commentOnAPostReplyToSomeoneAndDeleteAReply() throws Exception {
        // The owner is only created, not signed in; the signed-in account is the member added with
        // role 0.
        String alice = CloudServer.createUser("alice", "secret1");
        String bob = signIn("bob");
        String g = CloudServer.createGroup(alice, "Trip", true, true);
        CloudServer.addMember(g, bob, 0);
        String post = CloudServer.addPost(alice, g, "Day one", jpeg(0xff0000));
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        // Opened with identity 0, as a member.
        GroupAlbumActivityTest.open(host, g, "Trip", 0);
        GroupAlbumActivity page = (GroupAlbumActivity) host.top();
        assertTrue(await(() -> page.mPostAdapter.getCount() == 1));
        tapInRow("group_album_list_view", 0, "post_reply");
        host.command("tap dialog_btn_confirm");
        assertTrue(await(() -> host.top() instanceof GroupAlbumPicCommentActivity));
        host.command("type pic_comment_edit_text Nice");
        host.command("tap pic_comment_submit_btn");
        assertTrue(await(() -> CloudServer.replies(post).size() == 1));
        ListView lv = (ListView) host.find("pic_comment_refresh_list");
        // One reply gives two rows in the list.
        assertTrue(await(() -> lv.getAdapter().getCount() == 2));
        // tap the reply to answer its author
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        host.command("type pic_comment_edit_text Thanks");
        host.command("tap pic_comment_submit_btn");
        assertTrue(await(() -> CloudServer.replies(post).size() == 2));
        // The answer is stored as the second reply; its text begins with "bob>bob:".
        assertTrue(CloudServer.replies(post).get(1).startsWith("bob>bob:"));
        // long-press the first reply and delete it
        assertTrue(await(() -> lv.getAdapter().getCount() == 3));
        // Long-press on the first reply, then context item 1 and btn_ok delete it; only the answer
        // remains on the server.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 0);
        host.top().onContextItemSelected(new RoboMenuItem(1));
        host.command("tap btn_ok");
        assertTrue(await(() -> CloudServer.replies(post).size() == 1));
        assertEquals("bob>bob:", CloudServer.replies(post).get(0).substring(0, 8));
        assertTrue(await(() -> lv.getAdapter().getCount() == 2));
        // back on the group page, the first post's row shows the new reply count
        host.command("back");
        ListView posts = ((com.handmark.pulltorefresh.library.PullToRefreshListView) host.find("group_album_list_view")).getRefreshableView();
        // The row index subtracts the first visible position and adds the header count, so index 0
        // of the data maps to the right child view.
        TextView replies = (TextView) posts.getChildAt(posts.getHeaderViewsCount() - posts.getFirstVisiblePosition()).findViewById(R.id.post_reply);
        // The label is the group_album_comment string followed by the count 1.
        assertEquals(page.getString(R.string.group_album_comment) + 1, replies.getText().toString());
    }
}
