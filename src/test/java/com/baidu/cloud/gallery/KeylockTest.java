package com.baidu.cloud.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.keylock.KeylockManager;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.util.DirectParamsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

import server.CloudServer;

@RunWith(AppRunner.class)
public class KeylockTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        CloudServer.reset();
        // the manager is a process-wide singleton holding the previous test's application
        Field f = KeylockManager.class.getDeclaredField("mKeylockManager");
        f.setAccessible(true);
        if (f.get(null) != null) ((KeylockManager) f.get(null)).stopRun();
        f.set(null, null);
        host = new Host();
    }

    private void keys(String code) throws Exception {
        for (char c : code.toCharArray()) host.command("tap key_" + c);
        host.run(300);
    }

    /** Create a code in Settings, it is asked on return to the app and after the screen locks, then changed and turned off. */
    @Test
    public void createUnlockDisable() throws Exception {
        SignedIn.as("ann", "secret1");
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.command("start com.baidu.cloud.gallery.settings.SettingActivity");
        host.command("tap dialog_btn_confirm");
        host.command("tap setting_keylock_layout");
        host.command("tap dialog_btn_confirm");
        keys("1234");
        keys("1234");
        assertTrue(SettingUtil.isKeylockEnable());
        assertEquals("1234", SettingUtil.getKeylockPwd());
        // back from the background, and after the screen locked with the app in front, the code is asked
        for (String[] away : new String[][] {{"home", "return"}, {"keyguard on", "keyguard off"}}) {
            host.run(15000);
            host.command(away[0]);
            host.run(15000);
            host.command(away[1]);
            assertTrue(host.top() instanceof KeylockUnlockActivity);
            host.command("tap dialog_btn_confirm");
            keys("1234");
            assertFalse(host.top() instanceof KeylockUnlockActivity);
        }
        host.command("tap setting_keylock_layout");
        host.command("tap dialog_btn_confirm");
        host.command("tap setting_keylock_change_pwd_layout");
        host.command("tap dialog_btn_confirm");
        keys("1234");
        keys("5678");
        keys("5678");
        assertEquals("5678", SettingUtil.getKeylockPwd());
        host.command("tap setting_keylock_switch");
        host.command("tap dialog_btn_confirm");
        keys("5678");
        assertFalse(SettingUtil.isKeylockEnable());
        assertTrue(NetworkHolder.token_valid);
    }

    /** Five wrong codes on the unlock screen at start sign the user out. */
    @Test
    public void fiveMissesSignOut() throws Exception {
        SignedIn.as("bob", "secret1");
        SettingUtil.setKeylockEnable(true);
        SettingUtil.setKeylockPwd("1111");
        // an earlier start showed the auto-backup guide
        DirectParamsUtil.disableFirstAutoBackup(App.getInstance());
        DirectParamsUtil.setLastDaytimeFromBackupInfo(App.getInstance());
        host.launch();
        assertTrue(host.top() instanceof KeylockUnlockActivity);
        host.command("tap dialog_btn_confirm");
        keys("1112");
        keys("0000");
        assertTrue(String.valueOf(((TextView) host.find("keylock_password_error_tv")).getText()).endsWith("3"));
        for (int i = 0; i < 3; i++) keys("2222");
        assertFalse(NetworkHolder.token_valid);
        // signed out, the main screen shows the auto-backup guide again
        host.command("tap dialog_btn_confirm");
        host.command("back");
        assertTrue(host.top() instanceof WelcomActivity);
    }
}
