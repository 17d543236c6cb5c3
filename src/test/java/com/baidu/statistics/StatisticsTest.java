/*
 * Checks that a start writes the day's statistics record and that the next start uploads it,
 * counting uploads from the fake server's statistics log.
 */
package com.baidu.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.CloudServer;

@RunWith(AppRunner.class)
public class StatisticsTest {
    private Host host;

    @Before
    public void setUp() {
        CloudServer.reset();
        host = new Host();
    }

    private static List<String> uploads() {
        List<String> l = new ArrayList<>();
        // Only log entries starting with upload-log count as uploads.
        for (String s : CloudServer.statsLog()) if (s.startsWith("upload-log")) l.add(s);
        return l;
    }

    /** A start appends the day's record; the next start zips the day's records and uploads them. */
    @Test
    public void dailyRecordsAreZippedAndUploaded() throws Exception {
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.run(2000);
        File dir = new File(Environment.getExternalStorageDirectory(), ".xiangce/statistics");
        String[] logs = dir.list((d, n) -> n.endsWith(".log"));
        // The first start leaves exactly one .log file under .xiangce/statistics on external
        // storage.
        assertEquals(1, logs.length);
        assertTrue(Config.getStatisticsSupport());
        host.command("back");
        host.command("back");
        // Two backs leave the app; the second launch must upload the earlier records exactly once,
        // tagged with the app's api_key.
        host.launch();
        host.run(2000);
        assertEquals(1, uploads().size());
        assertTrue(uploads().get(0), uploads().get(0).contains("api_key=cloudgallery"));
    }
}
