package com.baidu.cloud.gallery.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.SignedIn;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.CloudServer;

/** The cloud albums tab: A4 the list, A5 creating an album. */
@RunWith(AppRunner.class)
public class CloudAlbumListFragmentTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        CloudServer.reset();
        String bduss = SignedIn.as("alice", "secret1");
        CloudServer.addPicture(bduss, null, "a.jpg", new byte[] {1, 2, 3}, 0);
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("tap top_tab_cloud");
        host.run(1500);
    }

    private GridView grid() {
        return ((PullToRefreshGridView) host.find("row_list")).getRefreshableView();
    }

    @Test
    public void createAlbum() throws Exception {
        GridView grid = grid();
        assertEquals(3, grid.getAdapter().getCount());
        host.command("pick gridview 2");
        host.command("type input_et Holiday");
        host.command("tap btn_ok");
        host.run(1500);
        assertEquals(4, grid().getAdapter().getCount());
        host.command("tap rl_refresh");
        host.run(1500);
        assertEquals(4, grid().getAdapter().getCount());
    }
}
