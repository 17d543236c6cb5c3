package com.baidu.cloud.gallery;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class PicDetailActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        CloudServer.reset();
        Photos.standard();
        host = Photos.phone();
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.run(1000);
    }

    @Test
    public void photoFullScreenSwipeDelete() throws Exception {
        host.command("pick album_row_list 0");
        host.command("tap dialog_btn_confirm");
        host.run(1000);
        Photos.tapPhoto(host, 0);
        host.run(1000);
        assertTrue(host.top() instanceof PicDetailActivity);
        ViewPager pager = (ViewPager) host.find("pager");
        pager.setCurrentItem(1);
        host.run(500);
        Photos.touch(host, host.find("image"));
        assertEquals("2/2", ((TextView) host.find("count")).getText().toString());
        host.command("tap btn_del");
        host.command("screen");
        host.command("tap btn_ok");
        host.run(500);
        assertEquals("1/1", ((TextView) host.top().findViewById(R.id.count)).getText().toString());
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").list().length);
    }
}
