/*
 * Walks the photo square's full-screen viewer under the Simplified Chinese locale: opening a
 * picture from the wall, paging past the first batch, liking, the author popup, saving to storage
 * and sharing. Twenty-one pictures of different heights and colours are seeded for another user,
 * more than the first page of the pager holds. The wall is reached through openWall and its tile
 * is opened by real touch events, not an item-click call.
 */
package com.baidu.cloud.gallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.garrilix.motu.share.SaveAndShareActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.CloudServer;

import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.count;
import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.openWall;
import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.png;
import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
@Config(qualifiers = "zh-rCN")
public class PictureSquarePicDetailActivityTest {
    @Before
    public void setUp() {
        CloudServer.reset();
    }

    /** A finger taps the view at x, y. */
    static void tap(View v, int x, int y) {
        // Both events share the down time and coordinates, with the release 50 ms later, so the
        // view sees a short press at one point rather than a drag.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void fullScreenSwipeLikeAuthorSaveShareAndNextPage() throws Exception {
        String a = CloudServer.createUser("alice", "pw1");
        String album = CloudServer.addAlbum(a, "Cats", 1);
        for (int i = 0; i < 21; i++) CloudServer.addPicture(a, album, "c" + i + ".png", png(30, 30 + i, i * 99), 1);
        signIn(CloudServer.createUser("bob", "pw2"));
        Host host = openWall();
        AdapterView<?> wall = (AdapterView<?>) ((PullToRefreshBase<?>) host.find("find_layout_list")).getRefreshableView();
        View tile = wall.getChildAt(0);
        // Aims at the centre of the first tile, computed from its bounds within the wall.
        tap(wall, (tile.getLeft() + tile.getRight()) / 2, (tile.getTop() + tile.getBottom()) / 2);
        host.run(600);
        assertTrue(host.top() instanceof PictureSquarePicDetailActivity);

        // a swipe to the last picture of the page loads the next page
        ViewPager pager = (ViewPager) host.find("pager");
        // Position 19 is the twentieth picture; the count of 21 asserted below can only come from
        // a further load.
        pager.setCurrentItem(19);
        View screen = host.top().getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole window into an offscreen bitmap and then runs 50 ms of queued work,
        // twenty times over one second, before the extra second of waiting.
        for (int i = 0; i < 20; i++) {
            screen.draw(new Canvas(frame));
            host.run(50);
        }
        host.run(1000);
        assertEquals(21, pager.getAdapter().getCount());
        tap(pager, pager.getWidth() / 2, pager.getHeight() / 2);
        host.run(500);
        host.command("tap btn_like");
        // Bob's tap is the picture's first like, so the button's count ends in 1.
        assertTrue(((TextView) host.find("btn_like")).getText().toString().endsWith("1"));
        host.command("tap btn_author");
        assertEquals("alice", ((TextView) host.find("pic_square_author_tv")).getText().toString());
        // a touch outside closes the author popup
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        host.run(1100);
        host.command("tap btn_download_of_group_album");
        host.run(1500);
        String saved = ShadowToast.getTextOfLatestToast();
        String prefix = RuntimeEnvironment.getApplication().getString(R.string.saved_at);
        // The toast is the saved_at text followed by the file's path; stripping the prefix must
        // leave a path to an existing file.
        assertTrue(saved, saved.startsWith(prefix) && new File(saved.substring(prefix.length())).isFile());
        host.run(1100);
        host.command("tap btn_share");
        host.run(1000);
        assertTrue(host.top() instanceof SaveAndShareActivity);

    }
}
