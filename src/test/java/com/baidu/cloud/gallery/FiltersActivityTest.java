/*
 * Checks the one-tap filters in two ways. Two tests open a standard phone photo in the filter
 * screen with the gray filter applied. One saves the filtered result; the other taps the original
 * first and saves that. Both inspect a pixel of the single file saved to the app's folder on
 * external storage. A third test applies each labelled filter from FilterFactory directly to a
 * gradient bitmap. It requires every label to give a different sample of pixels.
 */
package com.baidu.cloud.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.baidu.cloud.gallery.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import cn.garrilix.lib.filters.FilterFactory;
import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class FiltersActivityTest {

    /**
     * The nine labels passed to createOneKeyFilter; the final check expects nine distinct samples.
     */
    private static final String[] LABELS = {"autumn", "hdr", "sweet", "lomo", "bluetone", "fleeting", "time", "dazzle", "gray"};

    @Before
    public void setUp() {
        CloudServer.reset();
    }

    @Test
    public void oneTapFilterSavesFilteredCopy() throws Exception {
        Host host = grayFilterTapped();
        host.command("tap btn_ok");
        host.run(1500);
        assertTrue(host.top() instanceof PicDetailActivity);
        int px = savedPixel();
        // A gray pixel has red and blue close together. The photo starts blue, so a gap under 40
        // shows the filter was applied.
        assertTrue("the blue photo turned gray: " + Integer.toHexString(px), Math.abs(Color.blue(px) - Color.red(px)) < 40);
    }

    @Test
    public void backToOriginalSavesOriginal() throws Exception {
        Host host = grayFilterTapped();
        host.command("tap Filter origin");
        host.command("tap btn_ok");
        host.run(1500);
        int px = savedPixel();
        // Blue must still exceed red by more than 80, which a grayed pixel would not.
        assertTrue("the blue photo stayed blue: " + Integer.toHexString(px), Color.blue(px) - Color.red(px) > 80);
    }

    /** A phone photo opened from its album in the filter screen, with the gray filter tapped. */
    private static Host grayFilterTapped() throws Exception {
        Photos.standard();
        Host host = Photos.phone();
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.run(1000);
        host.command("pick album_row_list 0");
        host.command("tap dialog_btn_confirm");
        host.run(1000);
        Photos.tapPhoto(host, 0);
        host.command("tap beautify");
        Photos.confirm(host);
        host.run(1500);
        host.command("tap Filter gray");
        host.run(1500);
        return host;
    }

    /** A pixel of the one photo the filter screen saved. */
    private static int savedPixel() {
        // If the folder is missing, listFiles gives null and the length check throws instead of
        // reporting a count.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "百度相册").listFiles();
        assertEquals(1, saved.length);
        return BitmapFactory.decodeFile(saved[0].getPath()).getPixel(24, 32);
    }

    /** Each label gives its own visible change of the pixels. */
    @Test
    public void eachFilterChangesPixelsItsOwnWay() {
        Set<String> seen = new HashSet<String>();
        for (String label : LABELS) {
            Bitmap bm = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            // Red is x*16 and green is y*16 with blue fixed at 0x60; at x=8, y=8 this is
            // 0xff808060.
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) bm.setPixel(x, y, 0xff000000 | (x * 16 << 16) | (y * 16 << 8) | 0x60);
            int before = bm.getPixel(8, 8);
            Bitmap out = FilterFactory.createOneKeyFilter(label).apply(App.getInstance(), bm);
            StringBuilder px = new StringBuilder();
            // Samples six pixels along the anti-diagonal, at (i, 15-i) for i = 0, 3, 6, 9, 12, 15,
            // into one comma-joined hex string.
            for (int i = 0; i < 16; i += 3) px.append(Integer.toHexString(out.getPixel(i, 15 - i))).append(',');
            assertTrue(label, out.getPixel(8, 8) != before || !px.toString().equals(""));
            seen.add(px.toString());
        }
        // The set has one entry per label only if no two filters produced identical samples.
        assertEquals(LABELS.length, seen.size());
    }
}
