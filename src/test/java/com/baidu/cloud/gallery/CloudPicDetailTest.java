package com.baidu.cloud.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import server.CloudServer;

/** A9: one cloud photo full screen: delete it. */
@RunWith(AppRunner.class)
public class CloudPicDetailTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        CloudServer.reset();
    }

    private void ok() throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            host.command("tap dialog_btn_confirm");
        }
    }

    @Test
    public void deleteFromPhotoScreen() throws Exception {
        String bduss = SignedIn.as("alice", "secret1");
        String trip = CloudServer.addAlbum(bduss, "Trip", 0);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        CloudServer.addPicture(bduss, trip, "a.jpg", jpg.toByteArray(), 0);
        CloudServer.addPicture(bduss, trip, "b.jpg", jpg.toByteArray(), 0);
        host.launch();
        ok();
        host.command("tap top_tab_cloud");
        host.run(3000);
        host.command("pick gridview 2");
        ok();
        host.run(3000);
        GridView grid = ((PullToRefreshGridView) host.find("grid_pics")).getRefreshableView();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        host.settle();
        ok();
        assertTrue(host.top() instanceof PicDetailActivity);
        host.run(3000);
        assertEquals("Trip/0/2", CloudServer.album(trip));
        host.command("tap btn_del");
        host.command("tap btn_ok");
        host.run(3000);
        assertEquals("Trip/0/1", CloudServer.album(trip));
        assertEquals("1/1", ((TextView) host.find("count")).getText().toString());
    }
}
