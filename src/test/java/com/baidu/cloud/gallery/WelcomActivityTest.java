/*
 * Drives the main activity through a Host on a zh-rCN configuration, starting from a reset server
 * each time. After launching, every test confirms the certificate alert and presses back to close
 * the first start's auto-backup guide before anything else. The tests check which fragment backs
 * each of the three tabs and that one back press keeps the activity while a second finishes it.
 * They also check that the chosen tab index and a backup alarm are stored on leaving. The last
 * test opens each entry of the "more" menu.
 */
package com.baidu.cloud.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.UserInfo;

import com.baidu.cloud.gallery.fragments.CloudAlbumListFragment;
import com.baidu.cloud.gallery.fragments.LocalAlbumFragment;
import com.baidu.cloud.gallery.fragments.PictureSquareFragment;
import com.baidu.cloud.gallery.settings.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.CloudServer;

/** The main screen: its three tabs, back twice, the certificate alert, the "more" menu. */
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
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        // The activity on top after the dialogs close is the main one, and its tabs are read
        // straight from it.
        WelcomActivity main = (WelcomActivity) host.top();
        assertTrue(main.getTabView(0) instanceof LocalAlbumFragment);
        assertNotNull(host.find("album_row_list"));

        host.command("tap top_tab_cloud");
        assertTrue(main.getTabView(1) instanceof CloudAlbumListFragment);
        // Not signed in, so the cloud tab shows its login cover rather than an album list.
        assertNotNull(host.find("cover_login"));

        host.command("tap top_tab_find");
        assertTrue(main.getTabView(2) instanceof PictureSquareFragment);
        // The discover tab, index 2, is now the current one.
        assertEquals(main.getTabView(2), main.getCurTabView());
    }

    /** Back twice leaves; the backup alarm is set and the next start opens on the same tab. */
    @Test
    public void backTwiceLeaves() throws Exception {
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        WelcomActivity main = (WelcomActivity) host.top();
        host.command("tap top_tab_cloud");
        host.command("back");
        // A single back press only warns; the activity must still be running.
        assertFalse(main.isFinishing());
        host.command("back");
        assertTrue(main.isFinishing());
        // Index 1 is the cloud tab, which was showing when the activity finished.
        assertEquals(1, UserInfo.getFragmentIndex(App.getInstance()));
        AlarmManager am = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(am).getNextScheduledAlarm());

        // No dialogs are dismissed here, because the check needs only the tab the activity
        // restored.
        main = (WelcomActivity) host.launch(); // the next start opens on the saved tab
        assertTrue(main.getCurTabView() instanceof CloudAlbumListFragment);
    }

    /** The "more" menu sorts and opens settings; each screen shows the certificate alert. */
    @Test
    public void moreMenu() throws Exception {
        host.launch();
        // The certificate alert shows on the first screen straight after launch.
        assertNotNull(host.find("dialog_btn_confirm"));
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.command("tap main_more_btn");
        host.command("tap main_operation_sort");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Back closes the sort dialog, so the next tap reaches the "more" button again.
        host.command("back");
        host.command("tap main_more_btn");
        host.command("tap main_operation_setting");
        assertTrue(host.top() instanceof SettingActivity);
        // Settings shows the certificate alert as well, and it is confirmed before going back.
        host.command("tap dialog_btn_confirm");
        host.command("back");
        host.command("tap main_more_btn");
        host.command("tap main_operation_no_common_album");
        assertTrue(host.top() instanceof NotCommonUsedAlbumsActivity);
    }
}
