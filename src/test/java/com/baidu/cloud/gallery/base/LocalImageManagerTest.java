/*
 * Checks how the local image manager turns MediaStore taken times into milliseconds, on the
 * standard photo set loaded by Photos. The test rewrites the datetaken column of two images, one
 * in seconds and one in microseconds. It then reads every picture of the white-listed albums and
 * expects both to come out in milliseconds.
 */
package com.baidu.cloud.gallery.base;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.Photos;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.PicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import server.CloudServer;

import static org.junit.Assert.assertEquals;

/** The rule the local photo dates rest on: taken times in seconds or microseconds. */
@RunWith(AppRunner.class)
public class LocalImageManagerTest {

    private Host host;
    private LocalImageManager lim;

    @Before
    public void setUp() throws Exception {
        CloudServer.reset();
        Photos.standard();
        host = Photos.phone();
        lim = App.getInstance().getLocalImageManager();
    }

    @Test
    public void takenTimeInSecondsOrMicrosecondsBecomesMilliseconds() throws Exception {
        ContentValues v = new ContentValues();
        // A seconds value, which should be multiplied by 1000: 1765360800 s becomes 1765360800000
        // ms.
        v.put("datetaken", 1765360800L);
        App.getInstance().getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v, "_display_name = ?", new String[] {"a1.jpg"});
        // A microseconds value, which should be divided by 1000: 1765533600000000 µs becomes
        // 1765533600000 ms.
        v.put("datetaken", 1765533600000000L);
        App.getInstance().getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v, "_display_name = ?", new String[] {"a2.jpg"});
        List<PicInfo> pics = lim.getPicsForAlbumIds(lim.getAllWhiteListIds());
        // The standard set has three pictures in the white-listed albums, and only two of them are
        // rewritten above.
        assertEquals(3, pics.size());
        for (PicInfo p : pics) {
            if (p.name.equals("a1.jpg")) assertEquals(1765360800000L, p.dateAdded);
            if (p.name.equals("a2.jpg")) assertEquals(1765533600000L, p.dateAdded);
        }
    }
}
