/*
 * Publishes two photos written into the phone's camera folder as a titled group post, then checks
 * that the server holds it and that the group screen lists it after a pull to refresh. The files
 * are written to DCIM/Camera before launch, so they already exist when the app starts.
 */
package com.baidu.cloud.gallery;

import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PublishLocalTest extends GroupTestBase {
    @Test
    public void publishLocalPhotosAsAPost() throws Exception {
        String alice = signIn("alice");
        String g = CloudServer.createGroup(alice, "Trip", true, true);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        Files.write(new File(dir, "a.jpg").toPath(), jpeg(0xff0000));
        Files.write(new File(dir, "b.jpg").toPath(), jpeg(0x00ff00));
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        GroupAlbumActivityTest.open(host, g, "Trip", 1);
        host.command("tap menu_bar_btn_more");
        host.command("tap tv_publish_upload");
        chooseItem(0);
        host.command("tap dialog_btn_confirm");
        host.run(1500);
        // Position 0 of the local album list is expected to be the camera folder holding the two
        // photos.
        host.command("pick loacl_album_list 0");
        host.command("tap dialog_btn_confirm");
        host.run(1500);
        host.command("pick local_pics_grid 0");
        host.command("pick local_pics_grid 1");
        host.command("tap menu_bar_btn_upload");
        host.command("tap dialog_btn_confirm");
        host.command("type group_album_fill_title_content Beach");
        host.command("tap menu_bar_group_album_fill_title_confirm");
        assertTrue(await(() -> CloudServer.groupPosts(g).size() == 1));
        // One post titled Beach carrying both picked photos.
        assertEquals("[Beach:2]", CloudServer.groupPosts(g).toString());
        host.command("tap dialog_btn_confirm");
        host.command("back");
        assertEquals(GroupAlbumActivity.class, host.top().getClass());
        pullDown("group_album_list_view");
        // After the pull, await polls until the adapter behind the post list holds the one post.
        assertTrue(await(() -> ((GroupAlbumActivity) host.top()).mPostAdapter.getCount() == 1));
    }
}
