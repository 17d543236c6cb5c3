package com.baidu.cloud.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.baidu.cloud.gallery.fragments.CloudAlbumListFragment;
import com.baidu.cloud.gallery.fragments.LocalAlbumFragment;
import com.baidu.cloud.gallery.fragments.PictureSquareFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.CloudServer;

/** C1: the launcher builds its three tabs. */
@RunWith(AppRunner.class)
@Config(qualifiers = "zh-rCN")
public class WelcomActivityTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        CloudServer.reset();
    }

    @Test
    public void launcherBuildsThreeTabs() throws Exception {
        WelcomActivity main = (WelcomActivity) host.launch();
        host.command("tap dialog_btn_confirm");
        assertTrue(main.getTabView(0) instanceof LocalAlbumFragment);
        assertNotNull(host.find("album_row_list"));

        host.command("tap top_tab_cloud");
        assertTrue(main.getTabView(1) instanceof CloudAlbumListFragment);
        assertNotNull(host.find("cover_login"));

        host.command("tap top_tab_find");
        assertTrue(main.getTabView(2) instanceof PictureSquareFragment);
        assertEquals(main.getTabView(2), main.getCurTabView());
    }
}
