package com.baidu.cloud.gallery;


import android.os.Environment;

import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.upload.UploadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

import server.CloudServer;

import static org.junit.Assert.assertEquals;

@RunWith(AppRunner.class)
public class LocalAlbumActivityTest {

    @Before
    public void setUp() {
        CloudServer.reset();
    }

    @Test
    public void takePhotoAndUploadToChosenAlbum() throws Exception {
        Photos.standard();
        Host host = Photos.phone();
        String bduss = SignedIn.as("alice", "secret1");
        host.launch();
        Photos.confirm(host);
        host.command("back"); // the first start's auto-backup guide
        host.command("tap top_tab_cloud"); // the cloud albums load
        host.run(1500);
        host.command("tap iv_upload_image"); // the cloud tab's upload button
        Photos.confirm(host);
        host.command("tap btn_camera");
        // the phone's camera app writes the shot where it was asked to (the file the app named), then answers
        File[] asked = new File(Environment.getExternalStorageDirectory(), "百度相册").listFiles();
        assertEquals(1, asked.length);
        Photos.photo("百度相册", asked[0].getName(), 60, 40, 0xffff8800, System.currentTimeMillis());
        host.command("result OK");
        Photos.confirm(host);
        host.run(1000);
        host.command("pick album_grid 1");
        host.command("tap btn_common_blue");
        host.run(3000);
        assertEquals(1, UploadManager.getInstance(App.getInstance()).getCompleteNum());
        assertEquals(1, Photos.cloudPictures(bduss));
    }
}
