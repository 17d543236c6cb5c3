/*
 * Drives the app's first launches against a freshly reset server and checks the one-time effects:
 * the home-screen shortcut broadcast and the auto-backup guide. The tests run through Host, which
 * launches the app, sends tap and back commands and advances time. Results are read from
 * Robolectric's recorded broadcasts and toasts and from the backup_info preferences. A later
 * launch in the same test must not repeat what the first one did.
 */
package com.baidu.cloud.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.CloudServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class FirstRunTest {
    /**
     * Recreated before each test, so every test starts from a fresh launch.
     */
    private Host host;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Resets the server first, so no account or group from an earlier test is left over.
        CloudServer.reset();
        host = new Host();
    }

    /**
     * Robolectric keeps every broadcast sent since the test began, so the list grows across
     * launches. A count that stays the same after a relaunch therefore means no new shortcut was
     * sent.
     */
    private List<Intent> shortcuts() {
        List<Intent> l = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only the launcher's INSTALL_SHORTCUT intents count; any other broadcasts are
            // ignored.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) l.add(i);
        }
        return l;
    }

    /** The first start puts the app's shortcut on the home screen, later starts don't. */
    @Test
    public void shortcutOnFirstRunOnly() throws Exception {
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.run(1000);
        // One second of run time lets the shortcut broadcast arrive.
        assertEquals(1, shortcuts().size());
        Intent s = shortcuts().get(0);
        assertEquals(app.getString(R.string.app_name), s.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = s.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut must open the app's entry activity, WelcomActivity.
        assertEquals(WelcomActivity.class.getName(), target.getComponent().getClassName());
        host.command("back");
        host.command("back");
        host.launch();
        host.run(1000);
        // Still 1 after the relaunch, so the second start sent no further shortcut.
        assertEquals(1, shortcuts().size());
    }

    /** The first start shows the auto-backup guide, which turns backup on for the camera folder; the award page opens. */
    @Test
    public void backupGuideAndAwardPage() throws Exception {
        SignedIn.as("ann", "secret1");
        host.launch();
        host.command("tap dialog_btn_confirm");
        // Tapping setting_switch before opening backup leaves auto_backup false. The guide then
        // closes and the app lands on WelcomActivity.
        host.command("tap setting_switch");
        host.command("tap tv_open_backup");
        SharedPreferences backup = app.getSharedPreferences("backup_info", Context.MODE_PRIVATE);
        assertFalse(backup.getBoolean("auto_backup", false));
        assertTrue(host.top() instanceof WelcomActivity);
        host.launch(); // not again within a week
        assertTrue(host.top() instanceof WelcomActivity);

        // Starting the guide directly with no DCIM/Camera folder must show the no_camera toast
        // rather than turn backup on.
        host.command("start com.baidu.cloud.gallery.AutoBackUpDirectActivity");
        host.command("tap dialog_btn_confirm");
        host.command("tap tv_open_backup");
        assertEquals(app.getString(R.string.no_camera), ShadowToast.getTextOfLatestToast());

        DrawnPhotos.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IMG_1.jpg"), DrawnPhotos.landscape());
        host.command("start com.baidu.cloud.gallery.AutoBackUpDirectActivity");
        host.command("tap dialog_btn_confirm");
        // The preferences are cleared right before the tap, so the true flag and the album id
        // checked below can come only from this tap.
        backup.edit().clear().commit();
        host.command("tap tv_open_backup");
        assertTrue(backup.getBoolean("auto_backup", false));
        assertFalse(backup.getString("backup_albums_id", "").isEmpty());
        // Once backup is on, the guide activity is no longer on top.
        assertFalse(host.top() instanceof AutoBackUpDirectActivity);

        host.command("start com.baidu.cloud.gallery.AwardActivity");
        host.command("tap award_top_back");
        assertFalse(host.top() instanceof AwardActivity);
    }
}
