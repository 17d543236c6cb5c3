/*
 * Exercises the Settings screens for a signed-in user ann, starting each test from a launched main
 * screen past its first dialogs. One test covers the auto-rotate switch, kept across reopening
 * Settings, and clearing the cache directory. The other covers feedback, About, the rating link
 * with and without a store app, Help and the user centre. The rating links are read from the
 * intent returned by host.outside.
 */
package com.baidu.cloud.gallery.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.SignedIn;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.network.NetworkHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import server.CloudServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class SettingsTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        CloudServer.reset();
        host = new Host();
        SignedIn.as("ann", "secret1");
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
    }

    private void openSettings() throws Exception {
        host.command("start com.baidu.cloud.gallery.settings.SettingActivity");
        host.command("tap dialog_btn_confirm");
    }

    /** The auto-rotate switch both ways, kept for the next Settings screen; clearing cached files. */
    @Test
    public void rotateSwitchAndClearCache() throws Exception {
        openSettings();
        // The first tap must leave auto-rotate off in the stored setting.
        host.command("tap setting_save_orientation");
        assertFalse(SettingUtil.isAutoOrientation());
        host.command("back");
        // Reopening Settings must show the switch unchecked, so the screen reads the stored value
        // and not a default.
        openSettings();
        assertFalse(((Checkable) host.find("setting_save_orientation")).isChecked());
        host.command("tap setting_save_orientation");
        assertTrue(SettingUtil.isAutoOrientation());

        // An empty file is placed in the cache directory to check that clearing removes it.
        File cached = new File(Directories.getCacheDir(), "old.jpg");
        new FileOutputStream(cached).close();
        host.command("tap setting_clear_files");
        host.command("tap btn_ok");
        host.run(1000);
        assertFalse(cached.exists());
        // Clearing removes the files, but the cache directory itself must still exist.
        assertTrue(new File(Directories.getCacheDir()).isDirectory());
    }

    /** Feedback reaches the server (an empty one is refused), About, rate, help and the user centre. */
    @Test
    public void feedbackAboutRateHelpUserCentre() throws Exception {
        openSettings();
        host.command("tap setting_feedback_layout");
        host.command("tap dialog_btn_confirm");
        // Sending with both fields empty only shows the feedback_empty toast; the single entry
        // checked later shows nothing was sent.
        host.command("tap btn_common_blue");
        assertEquals(app().getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        host.command("type feedback_content Albums load slowly");
        host.command("type feedback_contact ann@example.com");
        host.command("tap btn_common_blue");
        host.run(1000);
        // The server records feedback as "user: content (contact)".
        assertEquals(Arrays.asList("ann: Albums load slowly (ann@example.com)"), CloudServer.feedback());
        assertTrue(host.top() instanceof SettingActivity);
        assertEquals(app().getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());

        host.command("tap setting_about_layout");
        host.command("tap dialog_btn_confirm");
        // The About screen must hold a view whose text is the app name and the version joined by a
        // space.
        host.find(app().getString(R.string.app_name) + " " + app().getString(R.string.version_name));
        host.command("back");
        // with no store app the rating opens this app's store page in the phone's browser
        host.run(1200);
        host.command("tap setting_score_layout");
        // With nothing registered for the store link, the https store page for this package is
        // opened.
        assertEquals("https://play.google.com/store/apps/details?id=" + app().getPackageName(), host.outside().getDataString());
        // the phone has a store app that opens the rating link
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        String link = app().getString(R.string.google_play_link);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), store);
        host.run(1200);
        host.command("tap setting_score_layout");
        assertEquals("market://details?id=" + app().getPackageName(), host.outside().getDataString());
        assertEquals("com.android.vending", host.outside().getComponent().getPackageName());

        host.command("start com.baidu.cloud.gallery.HelpActivity");
        host.command("tap dialog_btn_confirm");
        WebView web = (WebView) host.find("helpWeb");
        // Reads the whole page the help WebView last loaded; the \A delimiter makes the entire
        // stream one token.
        String help = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(help, help.contains("<h2>Help</h2>"));
        host.command("back");

        host.command("start com.baidu.cloud.gallery.settings.SettingUserCenterActivity");
        host.command("tap dialog_btn_confirm");
        host.run(1000);
        assertEquals(NetworkHolder.username, ((TextView) host.find("username")).getText().toString());
        // The user centre shows the name kept in NetworkHolder and a total space of 5.0, which
        // comes from ann's default quota on the fake server since no setQuota is called here.
        assertEquals(app().getString(R.string.settings_gallery_space_all, 5.0f), ((TextView) host.find("total_space")).getText().toString());
    }

    private static Context app() {
        // Robolectric's application context, used for strings, the package name and the package
        // manager.
        return RuntimeEnvironment.getApplication();
    }
}
