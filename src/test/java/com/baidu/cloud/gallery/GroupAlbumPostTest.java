/*
 * A plain member saves another member's post into one of their own cloud albums and deletes their
 * own post. It also checks that a delete button shows only on the member's own post.
 */
package com.baidu.cloud.gallery;

import org.junit.Test;

import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GroupAlbumPostTest extends GroupTestBase {
    @Test
    public void saveAPostToMyAlbumAndDeleteMyOwnPost() throws Exception {
        String alice = CloudServer.createUser("alice", "secret1");
        String bob = signIn("bob");
        String g = CloudServer.createGroup(alice, "Trip", true, true);
        CloudServer.addMember(g, bob, 0);
        CloudServer.addPost(alice, g, "Alice's", jpeg(0xff0000), jpeg(0x00ff00));
        // Added last, the member's post is the newest and shows in row 0; the owner's post is in
        // row 1.
        CloudServer.addPost(bob, g, "Bob's", jpeg(0x0000ff));
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        // the cloud tab loads my cloud albums, which the album picker offers
        host.command("tap top_tab_cloud");
        assertTrue(await(() -> com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper.getSingleton().getNetAlbumList().size() > 0));
        GroupAlbumActivityTest.open(host, g, "Trip", 0);
        GroupAlbumActivity page = (GroupAlbumActivity) host.top();
        assertTrue(await(() -> page.mPostAdapter.getCount() == 2));
        // a member may delete only his own post: one delete button, on Bob's (the newer) post
        assertEquals(1, shown("post_del"));
        // post_unload on row 1 saves the owner's two-photo post.
        tapInRow("group_album_list_view", 1, "post_unload");
        host.command("tap dialog_btn_confirm");
        // Waits until the album picker shows with more than one item, so position 1 exists.
        assertTrue(await(() -> shown("album_grid") == 1 && ((android.widget.GridView) host.find("album_grid")).getCount() > 1));
        host.command("pick album_grid 1");
        host.command("tap btn_common_blue");
        // Both photos of the saved post land in the chosen album.
        assertTrue(await(() -> CloudServer.albumPictures(bob).values().contains(2)));
        tapInRow("group_album_list_view", 0, "post_del");
        host.command("tap btn_ok");
        assertTrue(await(() -> page.mPostAdapter.getCount() == 1));
        // Only the owner's post remains, still with its two photos.
        assertEquals("[Alice's:2]", CloudServer.groupPosts(g).toString());
    }
}
