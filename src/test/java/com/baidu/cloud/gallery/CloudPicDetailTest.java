/*
 * Each test goes through openTripPhoto. It seeds a cloud album with two copies of one JPEG,
 * launches the app, switches to the cloud tab, opens the album and then its first photo in the
 * detail screen, and returns the album id. The tests then drive the detail screen's buttons. They
 * check the saved file, the selected photo's scope, the wallpaper Robolectric's shadow holds, the
 * description text, and the server's album summary.
 */
package com.baidu.cloud.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

/** One cloud photo full screen: save its original, make it public, set it as wallpaper, describe it, delete it. */
@RunWith(AppRunner.class)
public class CloudPicDetailTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        CloudServer.reset();
    }

    /** Signs in as alice with two private photos in Trip, opens the first full screen; returns the album id. */
    private String openTripPhoto(byte[] photo) throws Exception {
        String bduss = SignedIn.as("alice", "secret1");
        String trip = CloudServer.addAlbum(bduss, "Trip", 0);
        CloudServer.addPicture(bduss, trip, "a.jpg", photo, 0);
        CloudServer.addPicture(bduss, trip, "b.jpg", photo, 0);
        host.launch();
        host.confirmAlert();
        host.command("back"); // the first start's auto-backup guide
        host.command("tap top_tab_cloud");
        // Gives the cloud tab time to load its albums before position 2 of that grid is picked.
        host.run(3000);
        host.command("pick gridview 2");
        host.confirmAlert();
        host.run(3000);
        // The photo grid sits inside a pull-to-refresh wrapper, so the click goes to the inner
        // GridView, with position 0's view built by its adapter.
        GridView grid = ((PullToRefreshGridView) host.find("grid_pics")).getRefreshableView();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        host.settle();
        host.confirmAlert();
        assertTrue(host.top() instanceof PicDetailActivity);
        host.run(3000);
        return trip;
    }

    /**
     * Encodes a blank w by h RGB image as JPEG in memory. A new TYPE_INT_RGB image has all pixels
     * zero, so it is black.
     */
    private static byte[] jpg(int w, int h) throws Exception {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        return jpg.toByteArray();
    }

    @Test
    public void saveOriginalMakePublicSetWallpaper() throws Exception {
        byte[] photo = jpg(64, 48);
        openTripPhoto(photo);
        // the private original comes only with the owner's BDUSS cookie
        host.command("tap btn_save");
        host.run(3000);
        String saved = ShadowToast.getTextOfLatestToast();
        String prefix = RuntimeEnvironment.getApplication().getString(R.string.saved_at);
        assertTrue(saved, saved.startsWith(prefix));
        // The toast is the saved_at prefix followed by the file path, so cutting off the prefix
        // yields the path. The file's bytes must equal the uploaded ones exactly.
        assertArrayEquals(photo, Files.readAllBytes(new File(saved.substring(prefix.length())).toPath()));

        host.command("tap btn_privance");
        host.run(2000);
        assertEquals(1, ((PicDetailActivity) host.top()).getSelectPic().scope); // public, as the server answers

        host.command("tap btn_wallpaper");
        host.run(3000);
        // Reads back, through Robolectric's shadow, the system-flag bitmap that the app set
        // through WallpaperManager.
        Bitmap wall = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wall);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.action_success), ShadowToast.getTextOfLatestToast());
    }

    /** A photo's description, typed (one too long first) and then dictated. */
    @Test
    public void describeByTypingAndVoice() throws Exception {
        openTripPhoto(jpg(64, 48));
        host.command("tap btn_detail_go_desc");
        // new char[51] holds NUL characters, each replaced by 'a', giving a 51-character string
        // that draws the too-long toast, so at most 50 characters are accepted.
        host.command("type edt_detail_add_desc " + new String(new char[51]).replace('\0', 'a'));
        host.command("tap btn_detail_desc_ok");
        assertEquals(host.top().getString(R.string.image_desc_too_length), ShadowToast.getTextOfLatestToast());
        host.command("type edt_detail_add_desc Beach");
        host.command("tap btn_detail_desc_ok");
        host.run(2000);
        assertEquals("Beach", ((TextView) host.find("detail_desc")).getText().toString());

        host.command("tap btn_detail_go_desc");
        // Queues the text the recognizer will hear once the voice button is tapped.
        host.command("say at noon");
        host.command("tap btn_detail_voice_input");
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) host.run(500); // speech, then its answer
        host.command("tap btn_detail_desc_ok");
        host.run(2000);
        // The dictated text is appended right after the existing Beach with no separator, giving
        // Beachat noon.
        assertEquals("Beachat noon", ((TextView) host.find("detail_desc")).getText().toString());
    }

    @Test
    public void deleteFromPhotoScreen() throws Exception {
        String trip = openTripPhoto(jpg(64, 48));
        // The summary's last field drops from 2 to 1 after the delete, one photo fewer.
        assertEquals("Trip/0/2", CloudServer.album(trip));
        host.command("tap btn_del");
        host.command("tap btn_ok");
        host.run(3000);
        assertEquals("Trip/0/1", CloudServer.album(trip));
        // With one photo left, the counter reads 1/1.
        assertEquals("1/1", ((TextView) host.find("count")).getText().toString());
    }
}
