/*
 * Checks how the notice service checks in and delivers notices. The device id kept in the
 * news_notification preferences shows whether check-in happened. A launch sets it, and a boot
 * makes the service fetch a posted notice and show a notification that opens the welcome screen. A
 * stored id the server does not know is replaced after a boot.
 */
package com.baidu.cloud.gallery;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class NotificationServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CloudServer.reset();
    }

    static String deviceId(Context c) {
        // Empty when the app has stored no id.
        return c.getSharedPreferences("news_notification", Context.MODE_PRIVATE).getString("device_id", "");
    }

    @Test
    public void launchChecksInAndABootShowsTheNewNotice() throws Exception {
        Host host = new Host();
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.run(1000);
        assertFalse(deviceId(app).isEmpty());

        CloudServer.postNotice("Photo contest this weekend", 1);
        // the phone restarts: the boot broadcast starts the notice service again
        host.command("reboot");
        // Polls with up to 50 rounds of host.run(100) until a notification appears; get(0) below
        // fails if none did.
        for (int i = 0; i < 50 && shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty(); i++) {
            host.run(100);
        }
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Photo contest this weekend", String.valueOf(n.tickerText));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(WelcomActivity.class.getName(), open.getComponent().getClassName());
        Thread.sleep(1500); // the notice sound plays for a second
    }

    @Test
    public void anUnknownDeviceChecksInAgain() throws Exception {
        // a device id the server does not know (601), as left by an earlier install
        app.getSharedPreferences("news_notification", Context.MODE_PRIVATE).edit().putString("device_id", "stale").commit();
        Host host = new Host();
        host.command("broadcast android.intent.action.BOOT_COMPLETED");
        // Only the boot broadcast runs, with no launch, so a new id must come from the service
        // checking in again; the loop stops once the id is neither empty nor 'stale'.
        for (int i = 0; i < 50 && (deviceId(app).isEmpty() || deviceId(app).equals("stale")); i++) {
            host.run(100);
        }
        assertFalse(deviceId(app).isEmpty() || deviceId(app).equals("stale"));
    }
}
