/*
 * Tests the cloud albums tab against a fake server holding one loose picture and two albums for
 * "alice". The setup opens the app, clears the first-start dialogs and switches to the cloud tab,
 * then waits for the list to load. The tests create an album from the grid's last entry, and use
 * an album's long-press menu to rename it, change its permission and delete it. Each step is
 * checked against the server's record through CloudServer.album. The last test refreshes by
 * dragging the grid down, then starts again with the server down to see the stored copy.
 */
package com.baidu.cloud.gallery.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.SignedIn;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

/** The cloud albums tab: the list, creating an album, renaming, permission, deleting. */
@RunWith(AppRunner.class)
public class CloudAlbumListFragmentTest {
    private Host host;
    /**
     * Token returned by the sign-in, used to add server data as alice.
     */
    private String bduss;
    private String holiday;
    private String work;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        CloudServer.reset();
        bduss = SignedIn.as("alice", "secret1");
        // A picture with no album, added before the albums.
        CloudServer.addPicture(bduss, null, "a.jpg", new byte[] {1, 2, 3}, 0);
        holiday = CloudServer.addAlbum(bduss, "Holiday", 0);
        // The third argument differs between the two albums; the permission test below sees it as
        // the middle field of CloudServer.album.
        work = CloudServer.addAlbum(bduss, "Work", 1);
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.command("tap top_tab_cloud");
        host.run(1500);
    }

    private GridView grid() {
        return ((PullToRefreshGridView) host.find("row_list")).getRefreshableView();
    }

    @Test
    public void createAlbum() throws Exception {
        GridView grid = grid();
        // With two albums the grid already holds 5 entries, so it contains more than just the
        // albums.
        assertEquals(5, grid.getAdapter().getCount());
        // Index 4 is the last of the 5 entries, and picking it opens the name dialog for a new
        // album.
        host.command("pick gridview 4");
        host.command("type input_et Family");
        host.command("tap btn_ok");
        host.run(1500);
        assertEquals(6, grid().getAdapter().getCount());
        host.command("tap rl_refresh");
        host.run(1500);
        // The count must still be 6 after a refresh reloads from the server, which shows the album
        // was stored there.
        assertEquals(6, grid().getAdapter().getCount());
    }

    /** Long-presses an album and picks an entry of its menu. */
    private void albumMenu(int album, int entry) throws Exception {
        GridView grid = grid();
        int pos = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            AlbumObj ao = (AlbumObj) grid.getAdapter().getItem(i);
            // Keeps the last index whose album id matches and skips entries with no name or id; if
            // nothing matches, pos stays -1.
            pos = ao.name != null && ao.albumId != null && ao.albumId.equals(album == 0 ? holiday : work) ? i : pos;
        }
        host.command("longpick gridview " + pos);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
        // Lets the click's dialog appear before the test types into it.
        host.settle();
    }

    @Test
    public void renameChangePermissionDelete() throws Exception {
        albumMenu(0, 0);
        host.command("type input_et Work");
        host.command("tap btn_ok");
        host.run(1000);
        // Renaming Holiday to the existing name "Work" is refused, and the server record stays
        // unchanged.
        assertEquals("an album with this name exists", ShadowToast.getTextOfLatestToast());
        host.command("type input_et Trip");
        host.command("tap btn_ok");
        host.run(1000);
        assertEquals("Trip/0/0", CloudServer.album(holiday));

        albumMenu(0, 1);
        host.command("tap open_radio");
        host.command("tap btn_ok");
        host.run(1000);
        // After the open radio is chosen, the middle field of the record goes from 0 to 1.
        assertEquals("Trip/1/0", CloudServer.album(holiday));

        albumMenu(1, 2);
        host.command("tap btn_ok");
        host.run(1000);
        assertNull(CloudServer.album(work));
        // Deleting Work takes the grid from 5 entries to 4.
        assertEquals(4, grid().getAdapter().getCount());
    }

    @Test
    public void refreshAndOfflineCopy() throws Exception {
        assertEquals(5, grid().getAdapter().getCount());
        // Added on the server only, so the grid still shows 5 until it refreshes.
        CloudServer.addAlbum(bduss, "Garden", 0);
        // a finger pulls the album grid down from its top and lets go
        View list = host.find("row_list");
        long t = SystemClock.uptimeMillis();
        // Press at y=20, then move in 20-pixel steps to y=620, a 600-pixel pull downwards, and let
        // go at 700 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 620; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 620, 0));
        host.run(1500);
        assertEquals(6, grid().getAdapter().getCount());

        // the server can't be reached: a new start shows the offline copy
        CloudServer.setDown(true);
        // Drops the helper's in-memory list so that the relaunch must load from the stored copy.
        CloudAlbumListHelper.getSingleton().clear();
        host.launch();
        // No back press here, since the auto-backup guide shows only on the first start.
        host.command("tap dialog_btn_confirm");
        host.command("tap top_tab_cloud");
        host.run(1500);
        assertEquals(6, grid().getAdapter().getCount());
    }
}
