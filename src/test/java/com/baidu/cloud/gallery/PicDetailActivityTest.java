/*
 * Drives the app from a cold start to another user's picture on the photo square, opens its detail
 * screen and adds that picture to the signed-in user's own album through the album picker. Bob's
 * picture lives in an album named by the boutique category string. Alice is seeded and logged in,
 * and her empty Favs album is the target. The final check reads the server's record of Favs rather
 * than anything on screen.
 */
package com.baidu.cloud.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.widget.WaterFallAdapterView;
import com.handmark.pulltorefresh.library.PullToRefreshWaterFallView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

/** Add someone's public photo to one of my albums. */
@RunWith(AppRunner.class)
public class PicDetailActivityTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        CloudServer.reset();
    }

    @Test
    public void addPublicPhotoToMyAlbum() throws Exception {
        String bob = CloudServer.createUser("bob", "secret2");
        String square = CloudServer.addAlbum(bob, App.getInstance().getString(R.string.photo_category_boutique), 1);
        CloudServer.addPicture(bob, square, "sea.jpg", new byte[] {7, 7, 7}, 1);
        String alice = SignedIn.as("alice", "secret1");
        String favs = CloudServer.addAlbum(alice, "Favs", 0);

        host.launch(); // the album picker offers the albums the cloud tab loaded
        host.confirmAlert();
        host.command("back"); // the first start's auto-backup guide
        host.command("tap top_tab_cloud");
        host.run(3000);
        host.command("start com.baidu.cloud.gallery.PhotoSquareActivity");
        host.confirmAlert();
        host.run(3000);
        AdapterView<?> wall = ((PullToRefreshWaterFallView) host.find("waterFall")).getRefreshableView();
        // a tap on the first photo, as the wall's own gesture handler reports it
        Field tap = WaterFallAdapterView.class.getDeclaredField("mOnItemClicked");
        // Calling the private listener directly, with position 0 and id 0, skips touch dispatch,
        // so the wall only needs its first child laid out.
        tap.setAccessible(true);
        ((AdapterView.OnItemClickListener) tap.get(wall)).onItemClick(wall, wall.getChildAt(0), 0, 0);
        host.settle();
        host.confirmAlert();
        assertTrue(host.top() instanceof PicDetailActivity);
        host.command("tap btn_favorite");
        host.confirmAlert();
        host.run(3000);
        GridView albums = (GridView) host.find("album_grid");
        int pos = -1;
        // The search starts at position 1, so position 0 is never chosen; the last album whose id
        // matches wins, and pos stays -1 if none does.
        for (int i = 1; i < albums.getAdapter().getCount(); i++) {
            pos = favs.equals(((com.baidu.cloud.gallery.data.AlbumObj) albums.getAdapter().getItem(i)).albumId) ? i : pos;
        }
        host.command("pick album_grid " + pos);
        host.command("tap btn_common_blue");
        host.run(3000);
        assertTrue(host.top() instanceof PicDetailActivity);
        assertEquals(App.getInstance().getString(R.string.favorite_success), ShadowToast.getTextOfLatestToast());
        // Favs held nothing before, so its trailing 1 counts the one added picture.
        assertEquals("Favs/0/1", CloudServer.album(favs));
    }
}
