package com.baidu.cloud.gallery;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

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
        String bduss = Photos.signIn();
        host.launch();
        Photos.confirm(host);
        host.command("tap top_tab_cloud"); // the cloud albums load
        host.run(1500);
        host.command("start com.baidu.cloud.gallery.LocalAlbumActivity");
        Photos.confirm(host);
        host.command("tap btn_camera");
        // the phone's camera app writes the shot where it was asked to, then answers
        Uri out = host.outside().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Cursor c = App.getInstance().getContentResolver().query(out, new String[] {"_data"}, null, null, null);
        c.moveToFirst();
        File shot = new File(c.getString(0));
        c.close();
        Photos.photo(shot.getParentFile().getPath().substring(android.os.Environment.getExternalStorageDirectory().getPath().length() + 1),
                shot.getName(), 60, 40, 0xffff8800, System.currentTimeMillis());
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
