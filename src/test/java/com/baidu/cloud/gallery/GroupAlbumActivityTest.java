/*
 * Opens a group's page the way other screens do and checks that its post list and its photo grid
 * load from the server. The helper open is shared with the other group tests.
 */
package com.baidu.cloud.gallery;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.cloud.gallery.data.AlbumObj;

import org.junit.Test;

import server.CloudServer;

import static org.junit.Assert.assertTrue;

public class GroupAlbumActivityTest extends GroupTestBase {
    /** Opens a group page by intent, as the other screens hand on the group. */
    static void open(Host host, String groupId, String name, int identity) throws Exception {
        AlbumObj a = new AlbumObj();
        a.albumId = groupId;
        a.name = name;
        a.identity = identity;
        Bundle b = new Bundle();
        b.putSerializable("gallery", a);
        // The intent is started from whichever activity is on top, so a page must already be
        // showing.
        host.top().startActivity(new Intent(host.top(), GroupAlbumActivity.class).putExtra("gallery_bundle", b)
                .putExtra("update_group_info", true));
        host.run(2000);
        host.command("tap dialog_btn_confirm");
    }

    @Test
    public void groupPageShowsPostsAndPhotos() throws Exception {
        String alice = signIn("alice");
        String g = CloudServer.createGroup(alice, "Trip", true, true);
        CloudServer.addPost(alice, g, "Day one", jpeg(0xff0000), jpeg(0x00ff00));
        CloudServer.addPost(alice, g, "Day two", jpeg(0x0000ff));
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        open(host, g, "Trip", 1);
        GroupAlbumActivity page = (GroupAlbumActivity) host.top();
        // Two posts give two rows.
        assertTrue(await(() -> page.mPostAdapter.getCount() == 2));
        host.command("tap Group album tab list");
        // The photo tab counts pictures, not posts: two in "Day one" plus one in "Day two" make
        // three.
        assertTrue(await(() -> page.mPicAdapter.getCount() == 3));
    }
}
