/*
 * Exercises the screen that lists one cloud album's pictures: paging, a pull to refresh while
 * offline, the offline copy written after paging, and the multi-select delete, permission and move
 * actions. Each test seeds a signed-in user's albums directly on the cloud server, then openTrip
 * walks the app from launch into that album. The checks read both the grid's adapter and the
 * server's record of each album.
 */
package com.baidu.cloud.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.dataproxy.LocalObjectFileUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

/** An album's photos, paged by stream_next. */
@RunWith(AppRunner.class)
public class PicsOfGalleryActivityTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        CloudServer.reset();
    }

    /**
     * Counts the adapter's items, not the laid-out children, so pictures scrolled out of view
     * still count.
     */
    private int shown() {
        GridView grid = ((PullToRefreshGridView) host.find("grid_pics")).getRefreshableView();
        return grid.getAdapter().getCount();
    }

    /** Starts the app and opens the third cloud album (after the two system albums). */
    private void openTrip() throws Exception {
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.command("tap top_tab_cloud");
        host.run(3000);
        host.command("pick gridview 2");
        host.confirmAlert();
        host.run(3000);
    }

    /** Taps photos of the album's grid, as selecting them does. */
    private void select(int count) {
        GridView grid = ((PullToRefreshGridView) host.find("grid_pics")).getRefreshableView();
        for (int i = 0; i < count; i++) {
            // A view built by getView with no recycled view is passed as the clicked row, so rows
            // need not be laid out; the first count items are chosen in order.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, grid.getAdapter().getItemId(i));
        }
    }

    @Test
    public void albumPhotosPaged() throws Exception {
        String bduss = SignedIn.as("alice", "secret1");
        String trip = CloudServer.addAlbum(bduss, "Trip", 0);
        for (int i = 0; i < 130; i++) {
            CloudServer.addPicture(bduss, trip, "p" + i + ".jpg", new byte[] {(byte) i, 1}, 0);
        }
        openTrip();
        assertTrue(host.top() instanceof PicsOfGalleryActivity);
        // 130 pictures are seeded but the first page shows 100, so the remaining 30 arrive only
        // through the later execute call.
        assertEquals(100, shown());
        // with no connection a pull to refresh fails at once, and its indicator stops
        Surroundings.network(false, false);
        PullToRefreshGridView pull = (PullToRefreshGridView) host.find("grid_pics");
        pull.setRefreshing(false); // as a pull released past the header, which then calls the listener
        // The listener is private to the library's base class, so reflection reaches it to run the
        // refresh as a released pull would.
        java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<GridView>) f.get(pull)).onRefresh(pull);
        host.run(1000);
        // With neither Wi-Fi nor mobile data up, the refresh must have ended within the one second
        // run above.
        assertFalse(pull.isRefreshing());
        Surroundings.network(true, false);
        ((PicsOfGalleryActivity) host.top()).execute(); // the grid reached its end
        host.run(3000);
        assertEquals(130, shown());
    }

    /** The offline copy of a paged album holds each photo once. */
    @Test
    public void offlineCopyOfPagedAlbumHoldsEachPhotoOnce() throws Exception {
        String bduss = SignedIn.as("alice", "secret1");
        String trip = CloudServer.addAlbum(bduss, "Trip", 0);
        for (int i = 0; i < 130; i++) {
            CloudServer.addPicture(bduss, trip, "p" + i + ".jpg", new byte[] {(byte) i, 3}, 0);
        }
        openTrip();
        ((PicsOfGalleryActivity) host.top()).execute();
        host.run(3000);
        assertEquals(130, shown());
        // the copy is written on its own thread
        for (int i = 0; i < 50 && LocalObjectFileUtil.getPicsNumberFromFile(host.top(), trip) != 130; i++) {
            Thread.sleep(100);
        }
        // The loop above polls at most 50 times, 100 ms apart (about five seconds), until the file
        // reports 130; expecting 130 rather than 230 means the first page's 100 are not stored
        // again when the second page adds its 30.
        assertEquals(130, LocalObjectFileUtil.getPicsNumberFromFile(host.top(), trip));
    }

    /** Select several photos, delete them, make two public, move one. */
    @Test
    public void deleteAndMoveSeveral() throws Exception {
        String bduss = SignedIn.as("alice", "secret1");
        String trip = CloudServer.addAlbum(bduss, "Trip", 0);
        String work = CloudServer.addAlbum(bduss, "Work", 0);
        for (int i = 0; i < 5; i++) {
            CloudServer.addPicture(bduss, trip, "p" + i + ".jpg", new byte[] {(byte) i, 2}, 0);
        }
        openTrip();
        assertEquals(5, shown());
        host.command("tap menu_bar_btn_more");
        host.command("tap btn_del");
        select(3);
        host.command("tap btn_bottom_del");
        // Three of the five are deleted, so the grid and the server's record, whose trailing
        // number follows the picture count, both show 2.
        host.command("tap btn_ok");
        host.run(3000);
        assertEquals(2, shown());
        assertEquals("Trip/0/2", CloudServer.album(trip));

        host.command("tap menu_bar_btn_more");
        host.command("tap btn_update_permission");
        select(2);
        host.command("tap btn_bottom_update_permission");
        host.command("tap btn_all");
        host.run(3000);
        assertEquals(host.top().getString(R.string.update_scope_success), ShadowToast.getTextOfLatestToast());
        GridView grid = ((PullToRefreshGridView) host.find("grid_pics")).getRefreshableView();
        for (int i = 0; i < 2; i++) {
            // Scope is read from the adapter's items after the run, so the grid must carry the
            // value the server now returns, not the 0 the pictures were added with.
            assertEquals(1, ((PicInfo) grid.getAdapter().getItem(i)).scope); // as the server now answers
        }

        host.command("tap menu_bar_btn_more");
        host.command("tap btn_move");
        select(1);
        host.command("tap btn_bottom_move");
        host.confirmAlert();
        host.run(1000);
        GridView albums = (GridView) host.find("album_grid");
        int pos = -1;
        // The last album whose id matches Work wins; pos stays -1 if none does.
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            pos = work.equals(((AlbumObj) albums.getAdapter().getItem(i)).albumId) ? i : pos;
        }
        host.command("pick album_grid " + pos);
        host.command("tap btn_common_blue");
        host.run(3000);
        assertEquals("Work/0/1", CloudServer.album(work));
        // One picture moved: Work goes from 0 to 1 and Trip from 2 to 1.
        assertEquals("Trip/0/1", CloudServer.album(trip));
    }
}
