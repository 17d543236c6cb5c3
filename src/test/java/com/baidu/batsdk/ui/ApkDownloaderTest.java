/*
 * Checks the APK downloader against the server replacement. A published version's bytes are
 * downloaded while a progress dialog runs up to 100. The finished file is handed out as a view
 * intent with the package-archive type. A URL for a version that was never published ends with the
 * failure text in the dialog. setUp resets the server and starts the SDK service before any
 * download.
 */
package com.baidu.batsdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.CloudServer;

@RunWith(AppRunner.class)
public class ApkDownloaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;

    @Before
    public void setUp() {
        CloudServer.reset();
        host = new Host();
        BatsdkService.start(app);
    }

    /** Downloads an APK with progress and hands it to the installer; a missing file is reported. */
    @Test
    public void downloadsWithProgressAndHandsTheFileToTheInstaller() throws Exception {
        byte[] apk = new byte[300 * 1024];
        // Fills the 300 KiB payload with i*31 truncated to a byte (i=9 gives 279, stored as 23),
        // so the byte-for-byte comparison catches misplaced or missing chunks.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31);
        CloudServer.publishVersion("9.9", "new", false, apk);
        ApkDownloader.startDownload(app, "http://m.xiangce.baidu.com/apk/gallery-9.9.apk");
        Intent install = null;
        // Polls up to 50 times at 200 ms each, about 10 seconds of simulated time, until an intent
        // leaves the app. If none arrives, install stays null and the next line throws.
        for (int i = 0; i < 50 && install == null; i++) {
            host.run(200);
            install = host.outside();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data is a file URI, so its path points to the downloaded copy on disk.
        File file = new File(Uri.parse(install.getDataString()).getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, d.getProgress());

        // Only version 9.9 was published, so this request has nothing to fetch and the dialog must
        // show the fixed failure message.
        ApkDownloader.startDownload(app, "http://m.xiangce.baidu.com/apk/gallery-0.1.apk");
        host.run(2000);
        assertEquals("下载失败！！", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
