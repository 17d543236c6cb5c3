package com.baidu.cloud.gallery;

import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.UserInfo;

import org.junit.Before;
import org.junit.runner.RunWith;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import server.CloudServer;

/** Shared start of the group album tests: a fresh server, the host, users signed in as the app restores its login. */
@RunWith(AppRunner.class)
public abstract class GroupTestBase {
    protected Host host;

    @Before
    public void startHost() {
        CloudServer.reset();
        host = new Host();
        // the app's singletons outlive a test in Robolectric's sandbox: drop the last user's cloud albums
        com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper.getSingleton().clear();
        // on Wi-Fi, so uploads don't pause to ask about mobile data
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) App.getInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    /** Seeds an account on the server and stores its login the way the sign-in screen does; App.initLogin loads it. */
    protected String signIn(String name) {
        String bduss = CloudServer.createUser(name, "secret1");
        App app = App.getInstance();
        UserInfo.save(app, name, "secret1", CloudServer.userId(bduss), true, null);
        UserInfo.saveToken(bduss, app);
        UserInfo.saveCrypedUid(CloudServer.userId(bduss), app);
        app.initLogin();
        return bduss;
    }

    /** Lets the app run (background requests take real time) until the check holds, at most about 10 s. */
    protected boolean await(java.util.function.BooleanSupplier check) throws Exception {
        for (int i = 0; i < 50 && !check.getAsBoolean(); i++) {
            host.run(1000);
        }
        return check.getAsBoolean();
    }

    /** Pulls a pull-to-refresh view down with a finger and lets go. */
    protected void pullDown(String id) throws Exception {
        android.view.View v = host.find(id);
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 80; y <= 500; y += 60) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 600, android.view.MotionEvent.ACTION_UP, 100, 500, 0));
        host.settle();
    }

    /** Taps a view in one row (0 = first data row) of a pull-to-refresh list. */
    protected void tapInRow(String listId, int row, String viewId) throws Exception {
        android.widget.ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) host.find(listId)).getRefreshableView();
        android.view.View rowView = lv.getChildAt(row + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
        rowView.findViewById(App.getInstance().getResources().getIdentifier(viewId, "id", App.getInstance().getPackageName())).performClick();
        host.settle();
        host.screen();
    }

    /** How many views with this id show on the front window. */
    protected int shown(String id) {
        return shown(host.front(), App.getInstance().getResources().getIdentifier(id, "id", App.getInstance().getPackageName()));
    }

    private static int shown(android.view.View v, int id) {
        int n = v.isShown() && v.getId() == id ? 1 : 0;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                n += shown(((android.view.ViewGroup) v).getChildAt(i), id);
            }
        }
        return n;
    }

    /** Picks an item of the showing list dialog, as a finger does. */
    protected void chooseItem(int which) throws Exception {
        android.widget.ListView lv = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        lv.performItemClick(lv.getAdapter().getView(which, null, lv), which, which);
        host.settle();
        host.screen();
    }

    /** A small JPEG of one colour. */
    protected static byte[] jpeg(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
