/*
 * Drives the photo viewer as a user would, on a phone holding the standard photos. setUp launches
 * the app, confirms its first dialog and leaves the auto-backup guide, so each test starts on the
 * main screen with the local albums listed. One test opens a photo from the first album, pages,
 * sets a wallpaper and deletes it. The other opens photos handed over by other apps and uploads
 * one to the signed-in user's cloud.
 */
package com.baidu.cloud.gallery;

import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.TextView;


import com.baidu.cloud.gallery.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class LocalPicDetailActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        // The cloud server is cleared first, so the pictures counted by cloudPictures come only
        // from this test.
        CloudServer.reset();
        Photos.standard();
        host = Photos.phone();
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.run(1000);
    }

    @Test
    public void photoFullScreenSwipeDelete() throws Exception {
        host.command("pick album_row_list 0");
        host.command("tap dialog_btn_confirm");
        host.run(1000);
        Photos.tapPhoto(host, 0);
        host.run(1000);
        assertTrue(host.top() instanceof PicDetailActivity);
        ViewPager pager = (ViewPager) host.find("pager");
        // The second page shows '2/2', so the album holds two photos and the delete below should
        // leave '1/1'.
        pager.setCurrentItem(1);
        host.run(500);
        Photos.touch(host, host.find("image"));
        assertEquals("2/2", ((TextView) host.find("count")).getText().toString());
        host.command("tap btn_wallpaper");
        // Robolectric's WallpaperManager shadow keeps the bitmap set for the system screen, which
        // shows the wallpaper button took effect.
        assertNotNull(shadowOf(WallpaperManager.getInstance(App.getInstance())).getBitmap(WallpaperManager.FLAG_SYSTEM));
        host.command("tap btn_del");
        host.command("screen");
        host.command("tap btn_ok");
        host.run(500);
        assertEquals("1/1", ((TextView) host.top().findViewById(R.id.count)).getText().toString());
        // The delete is checked on storage too: the camera folder must hold one file, not just the
        // pager one page.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").list().length);
    }

    @Test
    public void photoSentFromAnotherAppOpensAndUploads() throws Exception {
        String bduss = SignedIn.as("alice", "secret1");
        host.command("tap top_tab_cloud"); // the profile and cloud albums load
        host.run(1500);
        // A gallery app shares by content Uri, so the photo's media store row is found by display
        // name and its _id appended to the images Uri.
        Cursor c = App.getInstance().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "_display_name = ?", new String[] {"t1.png"}, null);
        c.moveToFirst();
        Uri photo = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        c.close();
        // a file manager opens a camera photo: the screen shows it among its folder's photos
        App.getInstance().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a1.jpg")), "image/jpeg")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
        host.run(1000);
        // Opened by a file Uri, the viewer lists the photos of a1.jpg's folder, so only the total
        // '/2' is checked, not the position.
        assertTrue(((TextView) host.top().findViewById(R.id.count)).getText().toString().endsWith("/2"));
        // a gallery app shares the photo
        App.getInstance().startActivity(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, photo).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
        host.run(1000);
        assertTrue(host.top() instanceof PicDetailActivity);
        host.command("tap btn_upload");
        host.run(3000);
        assertEquals("Upload successed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Photos.cloudPictures(bduss));
    }
}
