/*
 * Tests the local albums tab on the phone and photo set that Photos prepares, with a reset server.
 * The setup launches the app, clears the first-start dialogs and waits for the album grid to load.
 * The albums helper turns the grid into "name:count" labels, with "*" for the not-common entry, so
 * each test can compare the whole list in one assertion. The tests cover the missing-storage tip
 * and the four sort orders, including one kept across a restart. They also mark an album not
 * common and back again, delete an album folder, and reload after storage is removed and mounted.
 */
package com.baidu.cloud.gallery.fragments;

import android.os.Environment;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.Photos;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.data.AlbumObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class LocalAlbumFragmentTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        CloudServer.reset();
        Photos.standard();
        host = Photos.phone();
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.run(1000);
    }

    /** The names on tab 0, the not-common entry last as its label. */
    static List<String> albums(Host host) {
        ListAdapter a = ((GridView) host.find("album_row_list")).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            AlbumObj ao = (AlbumObj) a.getItem(i);
            // The not-common entry is recognised by its special_action rather than its name, so it
            // always becomes "*".
            names.add(ao.special_action == AlbumObj.Local_Not_Common ? "*" : ao.name + ":" + ao.num);
        }
        return names;
    }

    @Test
    public void commonAlbumsShowOnFirstTab() throws Exception {
        assertEquals(Arrays.asList("Camera:2", "Screenshots:1", "*"), albums(host));
        // Both texts must be present in the view tree, because a failed find fails the test.
        host.find("Not common album");
        // Trips alone is not common: the empty folder and the note are no albums
        host.find("1 Albums");
    }

    @Test
    public void tipWhenNoSdCard() throws Exception {
        // Storage is marked removed first, and switching away and back makes the tab rebuild with
        // that state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        host.command("tap top_tab_cloud");
        host.command("tap top_tab_local");
        assertTrue(host.find("sdcard_not_exsit").isShown());
        // With the tip shown, the album grid is hidden.
        assertFalse(((GridView) host.top().findViewById(R.id.album_row_list)).isShown());
    }

    @Test
    public void sortFourWaysKeptAcrossRestart() throws Exception {
        host.command("tap main_more_btn");
        host.command("tap main_operation_sort");
        Photos.choose(host, "Order name desc");
        // The not-common entry stays last in every order; only the real albums move.
        assertEquals(Arrays.asList("Screenshots:1", "Camera:2", "*"), albums(host));
        host.command("tap main_more_btn");
        host.command("tap main_operation_sort");
        Photos.choose(host, "Order create asc");
        // Created ascending puts Screenshots first, the reverse of created descending below.
        assertEquals(Arrays.asList("Screenshots:1", "Camera:2", "*"), albums(host));
        host.command("tap main_more_btn");
        host.command("tap main_operation_sort");
        Photos.choose(host, "Order create desc");
        assertEquals(Arrays.asList("Camera:2", "Screenshots:1", "*"), albums(host));
        host.command("tap main_more_btn");
        host.command("tap main_operation_sort");
        Photos.choose(host, "Order name asc");
        // The restart shows the name-ascending order straight away, so the choice was stored.
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.run(500);
        assertEquals(Arrays.asList("Camera:2", "Screenshots:1", "*"), albums(host));
        // After the restart, name ascending is stored as order value 2.
        assertEquals(2, SettingUtil.getLocalAlbumOrder());
    }

    @Test
    public void markNotCommonAndBack() throws Exception {
        // Index 1 is Screenshots, next to Camera at index 0.
        host.command("longpick album_row_list 1");
        Photos.choose(host, "Set not common album");
        assertEquals(Arrays.asList("Camera:2", "*"), albums(host));
        // Index 1 is now the "*" entry, and picking it opens the not-common albums screen, whose
        // certificate alert is confirmed next.
        host.command("pick album_row_list 1");
        host.command("tap dialog_btn_confirm");
        // Two not-common albums are listed, Trips and the newly marked Screenshots.
        assertEquals(2, ((ListView) host.find("album_list")).getCount());
        host.command("longpick album_list 0");
        Photos.choose(host, "Set common album");
        host.run(500);
        // The stats log shows that entry 0 of that list was Trips.
        assertTrue(CloudServer.statsLog().toString().contains("label=Trips"));
        host.command("back");
        host.run(500);
        // Trips comes back as a common album and appears ahead of Camera.
        assertEquals(Arrays.asList("Trips:1", "Camera:2", "*"), albums(host));
    }

    @Test
    public void deleteAlbumFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
        host.command("longpick album_row_list 1");
        Photos.choose(host, "Del gallery");
        // btn_ok confirms the delete dialog.
        host.command("tap btn_ok");
        host.run(1000);
        assertEquals(Arrays.asList("Camera:2", "*"), albums(host));
        // The album leaves the grid, and its file is also gone from the Screenshots folder on
        // storage.
        assertFalse(new File(dir, "s1.png").exists());
    }

    @Test
    public void sdCardRemovedAndMountedReloads() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        host.command("broadcast android.intent.action.MEDIA_REMOVED");
        assertTrue(host.find("sdcard_not_exsit").isShown());
        // A second screenshot is added while storage is removed, so only a reload after mounting
        // can count it.
        Photos.photo("Pictures/Screenshots", "s2.jpg", 30, 40, 0xffffff00, 1765100000000L);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host.command("broadcast android.intent.action.MEDIA_MOUNTED");
        host.run(500);
        // After the mount broadcast the tab reloads, and Screenshots now counts two pictures.
        assertEquals(Arrays.asList("Camera:2", "Screenshots:2", "*"), albums(host));
    }
}
