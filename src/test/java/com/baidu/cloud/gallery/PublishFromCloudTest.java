/*
 * Publishes two of the user's own cloud pictures as a group post, going from the cloud tab into
 * the group and through the publish picker's cloud branch. The test waits on the server's post
 * list and then checks its title and picture count.
 */
package com.baidu.cloud.gallery;

import org.junit.Test;

import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PublishFromCloudTest extends GroupTestBase {
    @Test
    public void publishPhotosFromMyCloudAlbum() throws Exception {
        String alice = signIn("alice");
        String g = CloudServer.createGroup(alice, "Trip", true, true);
        CloudServer.addPicture(alice, null, "a.jpg", jpeg(0xff0000), 0);
        CloudServer.addPicture(alice, null, "b.jpg", jpeg(0x00ff00), 0);
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.command("tap top_tab_cloud");
        // await polls until the loaded cloud album list holds at least one album before the group
        // is opened.
        assertTrue(await(() -> com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper.getSingleton().getNetAlbumList().size() > 0));
        GroupAlbumActivityTest.open(host, g, "Trip", 1);
        host.command("tap menu_bar_btn_more");
        host.command("tap tv_publish_upload");
        // Item 1 of the publish choice leads to the cloud albums here, while the local publish
        // test picks item 0.
        chooseItem(1);
        host.command("tap dialog_btn_confirm");
        assertTrue(await(() -> shown("iv_albums_cover") > 0));
        host.command("tap iv_albums_cover");
        assertTrue(await(() -> host.top() instanceof PicsOfGalleryActivity && shown("gridview") == 1
                && ((android.widget.GridView) host.find("gridview")).getCount() == 2));
        assertEquals(host.top().getString(R.string.group_album_publish), ((android.widget.TextView) host.find("tv_title_text")).getText().toString());
        host.command("pick gridview 0");
        host.command("pick gridview 1");
        host.command("tap btn_bottom_publish");
        host.command("tap dialog_btn_confirm");
        host.command("type group_album_fill_title_content From the cloud");
        host.command("tap menu_bar_group_album_fill_title_confirm");
        assertTrue(await(() -> CloudServer.groupPosts(g).size() == 1));
        // Each post prints as title:picture count, so one post with both pictures reads this way.
        assertEquals("[From the cloud:2]", CloudServer.groupPosts(g).toString());
    }
}
