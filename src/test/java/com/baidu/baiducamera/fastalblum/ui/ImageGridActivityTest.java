/*
 * Exercises the local album grid on a simulated phone that holds the Photos.standard set plus one
 * extra camera photo. setUp resets the server, builds the photos and phone, signs in, launches the
 * app and gets past the first dialog and guide, so each test begins on the home screen. Each test
 * then opens the first album row. One test checks the day headings, then deletes one photo and
 * moves another, judging both by the files left on external storage. The other selects a photo for
 * upload and checks the upload manager's finished count and the server's picture count.
 */
package com.baidu.baiducamera.fastalblum.ui;

import android.os.Environment;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.Photos;
import com.baidu.cloud.gallery.SignedIn;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.upload.UploadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.Arrays;

import server.CloudServer;

import static org.junit.Assert.assertEquals;

@RunWith(AppRunner.class)
public class ImageGridActivityTest {

    private Host host;
    private String bduss;

    @Before
    public void setUp() throws Exception {
        CloudServer.reset();
        Photos.standard();
        Photos.photo("DCIM/Camera", "a3.jpg", 50, 50, 0xff00ff00, 1765360900000L);
        host = Photos.phone();
        // The returned BDUSS is kept so the upload test can count this user's pictures on the
        // server.
        bduss = SignedIn.as("alice", "secret1");
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.run(1000);
    }

    /**
     * File.list gives names in no guaranteed order, so the array is sorted in place before it is
     * compared with a fixed list. A directory that does not exist yields null here, and
     * Arrays.sort then throws a NullPointerException.
     */
    static java.util.List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void albumGroupedByDaySelectDeleteMove() throws Exception {
        host.command("pick album_row_list 0");
        host.command("tap dialog_btn_confirm");
        host.run(1000);
        host.find("2025-12-12");
        host.find("2025-12-10");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        host.command("tap menu_bar_btn_more");
        host.command("tap btn_del");
        // With delete mode on, index 0 selects the first photo in the grid.
        Photos.tapPhoto(host, 0);
        host.command("tap btn_bottom_del");
        host.command("tap btn_ok");
        host.run(1000);
        // The camera folder still holds a1.jpg and the added a3.jpg, so the deleted photo was
        // neither of them.
        assertEquals(Arrays.asList("a1.jpg", "a3.jpg"), sorted(camera.list()));
        host.command("tap menu_bar_btn_more");
        host.command("tap btn_move");
        Photos.tapPhoto(host, 0);
        host.command("tap btn_bottom_move");
        host.command("tap dialog_btn_confirm");
        host.run(500);
        // Picks the target album for the move. The final check shows the target is Pictures/Trips,
        // where a3.jpg joins the files already there.
        host.command("pick album_grid 0");
        host.command("tap btn_common_blue");
        host.run(1500);
        // Only a1.jpg is left in the camera folder, so the first grid photo at this point was
        // a3.jpg.
        assertEquals(Arrays.asList("a1.jpg"), sorted(camera.list()));
        assertEquals(Arrays.asList("a3.jpg", "notes.txt", "t1.png"), sorted(new File(Environment.getExternalStorageDirectory(), "Pictures/Trips").list()));
    }

    @Test
    public void uploadSelectedPhotos() throws Exception {
        host.command("pick album_row_list 0");
        host.command("tap dialog_btn_confirm");
        host.run(1000);
        host.command("tap iv_upload_image");
        host.run(1000);
        // In upload mode, index 1 selects the second photo. Exactly one finished upload and one
        // server picture are then expected.
        Photos.tapPhoto(host, 1);
        host.command("tap menu_bar_upload_blue");
        host.run(1500);
        UploadManager um = UploadManager.getInstance(App.getInstance());
        assertEquals(1, um.getCompleteNum());
        assertEquals(1, Photos.cloudPictures(bduss));
    }
}
