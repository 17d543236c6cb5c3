package com.baidu.cloud.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.widget.GalleryPickerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Test photos on the phone's storage, written as small image files. */
public class Photos {

    public static File photo(String dir, String name, int w, int h, int color, long time) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        b.setPixel(0, 0, 0xff808080);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        f.setLastModified(time);
        return f;
    }

    /** Camera (2 photos, default list), Screenshots (custom list), Trips (not common), Empty and a note. */
    public static void standard() throws Exception {
        photo("DCIM/Camera", "a1.jpg", 64, 48, 0xffff0000, 1765360800000L);
        photo("DCIM/Camera", "a2.jpg", 48, 64, 0xff0000ff, 1765533600000L);
        photo("Pictures/Trips", "t1.png", 32, 32, 0xff00ff00, 1765620000000L);
        photo("Pictures/Screenshots", "s1.png", 40, 30, 0xff00ffff, 1765000000000L);
        new File(Environment.getExternalStorageDirectory(), "Pictures/Empty").mkdirs();
        FileOutputStream note = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Pictures/Trips/notes.txt"));
        note.write("not a photo".getBytes("UTF-8"));
        note.close();
    }

    /** Picks the row with this text in the showing list dialog (a context or choice menu). */
    public static void choose(Host host, String text) throws Exception {
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < lv.getCount(); i++) {
            if (text.equals(String.valueOf(lv.getItemAtPosition(i)))) {
                lv.performItemClick(null, i, i);
                host.run(500);
                return;
            }
        }
        throw new IllegalArgumentException("no menu row " + text);
    }

    /** Taps the n-th photo thumbnail (GalleryPickerView) shown on the front screen. */
    public static void tapPhoto(Host host, int n) throws Exception {
        List<View> found = new ArrayList<View>();
        thumbs(host.front(), found);
        found.get(n).performClick();
        host.command("screen");
    }

    private static void thumbs(View v, List<View> found) {
        if (!v.isShown()) return;
        if (v instanceof GalleryPickerView) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) thumbs(((ViewGroup) v).getChildAt(i), found);
        }
    }

    /** Acknowledges the certificate alert a new screen may raise. */
    public static void confirm(Host host) throws Exception {
        try {
            host.command("tap dialog_btn_confirm");
        } catch (IllegalArgumentException none) {
            // no alert up
        }
    }

    /** A finger's single tap on the view (down, up, then the double-tap wait). */
    public static void touch(Host host, View v) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run(500);
    }

    /** How many pictures the user's cloud albums hold, as the server answers get-user-albums. */
    public static int cloudPictures(String bduss) throws Exception {
        try (InputStream in = new URL("http://m.xiangce.baidu.com/mobileapp/get-user-albums?bduss=" + bduss).openStream()) {
            JSONArray albums = new JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("data");
            int n = 0;
            for (int i = 0; i < albums.length(); i++) n += albums.getJSONObject(i).getInt("picture_num");
            return n;
        }
    }

    /** The host, with the photos already on the phone when the app first ran (its white list made from them). */
    public static Host phone() throws Exception {
        Host host = new Host();
        SharedPreferences sp = App.getInstance().getSharedPreferences("white_lists_table", Context.MODE_PRIVATE);
        for (int i = 0; i < 20 && !sp.getBoolean("init_white_list", false); i++) host.run(100);
        sp.edit().clear().commit();
        App.getInstance().getLocalImageManager().init(App.getInstance());
        for (int i = 0; i < 20 && !sp.getBoolean("init_white_list", false); i++) host.run(100);
        return host;
    }
}
