package com.baidu.cloud.gallery.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.UserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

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
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, rgb + x * y);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Signs in the way App.initLogin restores a stored login. */
    public static void signIn(String bduss) {
        UserInfo.saveToken(bduss, RuntimeEnvironment.getApplication());
        App.getInstance().initLogin();
    }

    /** Opens the app on the discover tab. */
    public static Host openWall() throws Exception {
        Host host = new Host();
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("tap top_tab_find");
        host.run(3000);
        return host;
    }

    /** Items of a list, or of the list inside a pull-to-refresh view. */
    public static int count(Host host, String id) {
        View v = host.find(id);
        if (v instanceof PullToRefreshBase) v = ((PullToRefreshBase<?>) v).getRefreshableView();
        return ((AdapterView<?>) v).getAdapter().getCount();
    }

    /** A finger drags the view up by dy pixels. */
    static void swipeUp(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2, y = v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - dy, 0));
    }

    @Test
    public void wallByTagWithLoadMoreLastTagAndOfflineCopy() throws Exception {
        String a = CloudServer.createUser("alice", "pw1");
        String b = CloudServer.createUser("bob", "pw2");
        String cats = CloudServer.addAlbum(a, "Cats", 1), sea = CloudServer.addAlbum(b, "Sea", 1);
        for (int i = 0; i < 22; i++) CloudServer.addPicture(a, cats, "a" + i + ".png", png(40, 30 + i, i * 1000), 1);
        CloudServer.addPicture(b, sea, "s.png", png(30, 40, 77), 1);
        signIn(b);
        Host host = openWall();
        assertEquals(4, count(host, "find_pic_tab"));
        assertEquals(20, count(host, "find_layout_list"));

        host.command("pick find_pic_tab 3");
        host.run(1000);
        assertEquals(1, count(host, "find_layout_list"));
        host.command("pick find_pic_tab 2");
        host.run(1000);
        assertEquals(20, count(host, "find_layout_list"));
        for (int i = 0; i < 5 && count(host, "find_layout_list") < 22; i++) {
            swipeUp(((PullToRefreshBase<?>) host.find("find_layout_list")).getRefreshableView(), 3000);
            host.run(1000);
        }
        assertEquals(22, count(host, "find_layout_list"));

        // leave the app with no network: the next start shows the last tag from the offline copy
        host.top().finish();
        host.settle();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        host = openWall();
        assertEquals(4, count(host, "find_pic_tab"));
        assertEquals(20, count(host, "find_layout_list"));
    }
}
