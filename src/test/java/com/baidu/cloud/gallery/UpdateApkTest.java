/*
 * Checks the in-app update flow against the fake cloud server, with the user signed in as "ann".
 * Each test opens the main screen and dismisses the first-start dialogs, then opens Settings and
 * taps the update row. One test publishes a newer version and follows the APK to disk and into an
 * install intent. The other publishes the installed version and expects the "no update" toast.
 */
package com.baidu.cloud.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.garrilix.lib.DownloadStaticValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.CloudServer;

@RunWith(AppRunner.class)
public class UpdateApkTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        // The server is reset before signing in, so the sign-in and any published version start
        // from a fresh server state.
        CloudServer.reset();
        host = new Host();
        SignedIn.as("ann", "secret1");
    }

    /** Settings → check for updates: the server offers a newer version, the APK downloads and goes to the installer. */
    @Test
    public void updateFromSettings() throws Exception {
        byte[] apk = "PK-new-release".getBytes("UTF-8");
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.command("start com.baidu.cloud.gallery.settings.SettingActivity");
        // Settings shows its own certificate alert on opening, so it is confirmed before the
        // update row is tapped.
        host.command("tap dialog_btn_confirm");
        // The version is published only once Settings is open, and "99.0" is newer than the
        // installed app.
        CloudServer.publishVersion("99.0", "faster uploads", false, apk);
        host.command("tap setting_update_layout");
        // Gives the version check time to answer before the update dialog's button is tapped.
        host.run(1500);
        host.command("tap btn_update");
        host.run(3000);
        // The file name is built from the published version, so "99.0" becomes "gallery-99.0.apk"
        // under the download base path.
        File saved = new File(DownloadStaticValues.DOWNLOAD_BASE_PATH + "gallery-99.0.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // The intent that left the app must carry the Android package MIME type and point at the
        // saved file, which is how it reaches the installer.
        assertEquals("application/vnd.android.package-archive", host.outside().getType());
        assertEquals(saved.getPath(), host.outside().getData().getPath());
    }

    /** No newer version: Settings says so; the server knows the app's version from the check. */
    @Test
    public void noUpdate() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Publishes the app's own versionName, so the check finds nothing newer and the one-byte
        // payload is never fetched.
        CloudServer.publishVersion(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, "same", false, new byte[1]);
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.command("start com.baidu.cloud.gallery.settings.SettingActivity");
        host.command("tap dialog_btn_confirm");
        host.command("tap setting_update_layout");
        host.run(1500);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_no), ShadowToast.getTextOfLatestToast());
    }
}
