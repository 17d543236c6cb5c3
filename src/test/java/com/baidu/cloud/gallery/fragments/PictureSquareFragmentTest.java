/*
 * Tests the discover tab, on a zh-rCN configuration, against a fake server. Public helpers build
 * PNG bytes, restore a login from a stored token and open the app on the discover tab. Further
 * helpers count a list's items and drag a finger over a view. The tests cover browsing by tag with
 * paging and a stored copy that shows without network, nearby pictures ordered by distance once a
 * position is known, and likes that the server counts once per user.
 */
package com.baidu.cloud.gallery.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.nearshare.locate.MyLocation;
import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
@Config(qualifiers = "zh-rCN")
public class PictureSquareFragmentTest {
    @Before
    public void setUp() {
        CloudServer.reset();
    }

    public static byte[] png(int w, int h, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Each pixel is rgb plus x*y, so images of different sizes or base colours encode to
        // different bytes.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, rgb + x * y);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Signs in the way App.initLogin restores a stored login. */
    public static void signIn(String bduss) {
        // The token is saved before initLogin, which reads the stored login.
        UserInfo.saveToken(bduss, RuntimeEnvironment.getApplication());
        App.getInstance().initLogin();
    }

    /** Opens the app on the discover tab. */
    public static Host openWall() throws Exception {
        Host host = new Host();
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.command("tap top_tab_find");
        // Allows time for the tags and the first page of pictures to load.
        host.run(3000);
        return host;
    }

    /** Items of a list, or of the list inside a pull-to-refresh view. */
    public static int count(Host host, String id) {
        View v = host.find(id);
        // A pull-to-refresh wrapper is opened up to its inner list before its adapter is read.
        if (v instanceof PullToRefreshBase) v = ((PullToRefreshBase<?>) v).getRefreshableView();
        Adapter a = ((AdapterView<?>) v).getAdapter();
        // Header and footer rows are left out by counting the wrapped adapter, so only real items
        // count.
        return (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a).getCount();
    }

    /** A finger drags over the view by dy pixels: up when dy > 0, down (pull to refresh) when dy < 0. */
    public static void swipe(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        // Dragging up starts 10 pixels above the bottom edge and dragging down starts 10 pixels
        // below the top, which keeps the whole stroke inside the view.
        int x = v.getWidth() / 2, y = dy > 0 ? v.getHeight() - 10 : 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++) {
            // Forty moves 5 ms apart, each covering dy/40; for dy=-600 from y=10 that is 15 pixels
            // per step, ending at y=610.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, MotionEvent.ACTION_MOVE, x, y - dy * i / 40, 0));
        }
        // Let go at 200 ms, the time of the last move, at the full distance from the start.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - dy, 0));
    }

    @Test
    public void wallByTagWithLoadMoreLastTagAndOfflineCopy() throws Exception {
        String a = CloudServer.createUser("alice", "pw1");
        String b = CloudServer.createUser("bob", "pw2");
        String cats = CloudServer.addAlbum(a, "Cats", 1), sea = CloudServer.addAlbum(b, "Sea", 1);
        // 22 public pictures in Cats, each a different size so no two are alike.
        for (int i = 0; i < 22; i++) CloudServer.addPicture(a, cats, "a" + i + ".png", png(40, 30 + i, i * 1000), 1);
        CloudServer.addPicture(b, sea, "s.png", png(30, 40, 77), 1);
        signIn(b);
        Host host = openWall();
        assertEquals(4, count(host, "find_pic_tab"));
        // Four tags, and a first page of 20 pictures.
        assertEquals(20, count(host, "find_layout_list"));

        host.command("pick find_pic_tab 3");
        host.run(1000);
        // Tag 3 shows the single Sea picture, and tag 2 gives back the 20-picture first page.
        assertEquals(1, count(host, "find_layout_list"));
        host.command("pick find_pic_tab 2");
        host.run(1000);
        assertEquals(20, count(host, "find_layout_list"));
        // Pulls up at most five times, stopping as soon as the last 2 of the 22 pictures have
        // loaded.
        for (int i = 0; i < 5 && count(host, "find_layout_list") < 22; i++) {
            swipe(((PullToRefreshBase<?>) host.find("find_layout_list")).getRefreshableView(), 3000);
            host.run(1000);
        }
        assertEquals(22, count(host, "find_layout_list"));
        // the last page was the end: another pull up only says so
        swipe(((PullToRefreshBase<?>) host.find("find_layout_list")).getRefreshableView(), 3000);
        host.run(500);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_next_page_data), ShadowToast.getTextOfLatestToast());
        // The extra pull up adds nothing, and the list stays at 22.
        assertEquals(22, count(host, "find_layout_list"));

        // leave the app with no network: the next start shows the last tag from the offline copy
        host.top().finish();
        // The activity is finished and settled first, so the stored copy is saved before the
        // network is taken away.
        host.settle();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        host = openWall();
        assertEquals(4, count(host, "find_pic_tab"));
        // With no network the restart still shows four tags and 20 pictures, all from the stored
        // copy.
        assertEquals(20, count(host, "find_layout_list"));
    }

    @Test
    public void nearbyPicturesNearestFirstOnceLocated() throws Exception {
        // Replaces the private static singleton with a new instance from the private constructor,
        // so this test starts from a fresh location object.
        Field f = MyLocation.class.getDeclaredField("sSingleton");
        f.setAccessible(true);
        Constructor<MyLocation> c = MyLocation.class.getDeclaredConstructor();
        c.setAccessible(true);
        f.set(null, c.newInstance());
        String a = CloudServer.createUser("alice", "pw1");
        String album = CloudServer.addAlbum(a, "Walks", 1);
        String far = CloudServer.addPicture(a, album, "far.png", png(30, 30, 5), 1);
        String near = CloudServer.addPicture(a, album, "near.png", png(30, 31, 6), 1);
        CloudServer.addPicture(a, album, "nowhere.png", png(30, 32, 7), 1);
        // setLocation takes longitude first, while LocationClient.setPosition below takes latitude
        // first.
        CloudServer.setLocation(far, 116.40, 39.95);
        CloudServer.setLocation(near, 116.401, 39.90);
        signIn(a);
        LocationClient.clearPosition();
        Host host = openWall();
        host.command("pick find_pic_tab 1");
        host.run(1000);
        // No position is set yet, so the nearby tag only reports a location error and lists
        // nothing.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.locating_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(host, "find_layout_list"));

        LocationClient.setPosition(39.90, 116.40);
        // Pulling down reloads the nearby tag now that the device has a position.
        swipe(host.find("find_layout_list"), -600);
        host.run(2000);
        AdapterView<?> list = (AdapterView<?>) ((PullToRefreshBase<?>) host.find("find_layout_list")).getRefreshableView();
        // nowhere.png has no location and is left out, which leaves two pictures.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(near, ((PicInfo) list.getAdapter().getItem(0)).sid);
        // near lies 0.001° of longitude away at latitude 39.90, about 85 m, while far is 0.05° of
        // latitude north, several kilometres away.
        assertEquals("85", ((PicInfo) list.getAdapter().getItem(0)).range);
        assertEquals(far, ((PicInfo) list.getAdapter().getItem(1)).sid);
    }

    /** A finger taps the like badge in the tile's top right corner, as drawn. */
    static void tapLike(View tile) {
        // Draws the tile once before tapping, so the tap meets the badge where drawing placed it.
        tile.draw(new Canvas(Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // The tap lands 8 pixels in from the right and top edges, on the badge.
        int x = tile.getWidth() - 8;
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 8, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 8, 0));
    }

    @Test
    public void likeOnTileCountsOncePerUser() throws Exception {
        String a = CloudServer.createUser("alice", "pw1");
        String album = CloudServer.addAlbum(a, "Cats", 1);
        CloudServer.addPicture(a, album, "c.png", png(30, 30, 5), 1);
        signIn(CloudServer.createUser("bob", "pw2"));
        Host host = openWall();
        ViewGroup wall = (ViewGroup) ((PullToRefreshBase<?>) host.find("find_layout_list")).getRefreshableView();
        tapLike(wall.getChildAt(0));
        host.run(1000);
        tapLike(wall.getChildAt(0));
        // The second tap on the same tile is answered on the client with the already-liked toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.already_like_it), ShadowToast.getTextOfLatestToast());

        swipe(host.find("find_layout_list"), -600);
        host.run(1000);
        AdapterView<?> list = (AdapterView<?>) ((PullToRefreshBase<?>) host.find("find_layout_list")).getRefreshableView();
        // After a refresh the server reports one like.
        assertEquals(1, ((PicInfo) list.getAdapter().getItem(0)).like_count);
        // the server counts a second like of the same user no more
        tapLike(wall.getChildAt(0));
        host.run(1000);
        swipe(host.find("find_layout_list"), -600);
        host.run(1000);
        list = (AdapterView<?>) ((PullToRefreshBase<?>) host.find("find_layout_list")).getRefreshableView();
        assertEquals(1, ((PicInfo) list.getAdapter().getItem(0)).like_count);
    }
}
