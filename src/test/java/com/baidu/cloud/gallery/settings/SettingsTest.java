package com.baidu.cloud.gallery.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Checkable;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.SavedLogin;
import com.baidu.cloud.gallery.lib.Directories;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;

import server.CloudServer;

@RunWith(AppRunner.class)
public class SettingsTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        CloudServer.reset();
        host = new Host();
        SavedLogin.as("ann");
        host.launch();
        host.command("tap dialog_btn_confirm");
    }

    private void openSettings() throws Exception {
        host.command("start com.baidu.cloud.gallery.settings.SettingActivity");
        host.command("tap dialog_btn_confirm");
    }

    /** T2: the auto-rotate switch both ways, kept for the next Settings screen; clearing cached files. */
    @Test
    public void rotateSwitchAndClearCache() throws Exception {
        openSettings();
        host.command("tap setting_save_orientation");
        assertFalse(SettingUtil.isAutoOrientation());
        host.command("back");
        openSettings();
        assertFalse(((Checkable) host.find("setting_save_orientation")).isChecked());
        host.command("tap setting_save_orientation");
        assertTrue(SettingUtil.isAutoOrientation());

        File cached = new File(Directories.getCacheDir(), "old.jpg");
        new FileOutputStream(cached).close();
        host.command("tap setting_clear_files");
        host.command("tap btn_ok");
        host.run(1000);
        assertFalse(cached.exists());
        assertTrue(new File(Directories.getCacheDir()).isDirectory());
    }
}
