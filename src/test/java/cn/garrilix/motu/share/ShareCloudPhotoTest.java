package cn.garrilix.motu.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.AdapterView;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.UserInfo;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.CloudServer;
import server.SocialApi;

@RunWith(AppRunner.class)
@Config(qualifiers = "zh-rCN")
public class ShareCloudPhotoTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        CloudServer.reset();
        host = new Host();
    }

    private static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private String openAlbum() throws Exception {
        return openAlbum(2);
    }

    /** Signs in to the album and Sina, and opens the mobile album with n photos; returns the BDUSS. */
    private String openAlbum(int n) throws Exception {
        String bduss = CloudServer.createUser("li", "pw");
        CloudServer.addPicture(bduss, null, "a.jpg", jpeg(0xffcc3333), 0);
        CloudServer.addPicture(bduss, null, "b.jpg", jpeg(0xff33cc33), 0);
        for (int i = 2; i < n; i++) {
            CloudServer.addPicture(bduss, null, i + ".jpg", jpeg(0xff3333cc + i), 0);
        }
        UserInfo.saveToken(bduss, RuntimeEnvironment.getApplication());
        App.getInstance().initLogin();
        SocialApi.addAccount("sina", "li", "pw");
        new Sina(RuntimeEnvironment.getApplication()).login();
        host.run(1500);
        host.command("browse userId=li passwd=pw");
        host.run(1000);
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        host.run(1000);
        host.command("tap top_tab_cloud");
        waitFor(3);
        host.command("pick gridview 0");
        waitFor(n);
        return bduss;
    }

    /** Lets the app load until the front grid shows n items. */
    private void waitFor(int n) throws Exception {
        for (int i = 0; i < 40; i++) {
            try {
                AdapterView<?> grid = (AdapterView<?>) host.find("gridview");
                if (grid.getAdapter() != null && grid.getAdapter().getCount() >= n) {
                    return;
                }
            } catch (IllegalArgumentException loading) {
                // a progress dialog is in front
            }
            host.run(250);
        }
    }

    private JSONObject sendAndReadPost(String button, String net) throws Exception {
        host.command("tap " + button);
        host.run(3000);
        host.command("tap send_btn");
        host.run(3000);
        List<String> posts = SocialApi.posts(net, "li");
        assertEquals(1, posts.size());
        return new JSONObject(posts.get(0));
    }

    /** A cloud photo opened from its album (PicDetailActivity) shared to Sina with its public link. */
    @Test
    public void sharesACloudPhotoLinkToSina() throws Exception {
        openAlbum();
        host.command("pick gridview 0");
        host.run(2000);
        host.command("tap btn_share");
        JSONObject post = sendAndReadPost("Share sina", "sina");
        assertTrue(post.getString("text"), post.getString("text").contains("http://m.xiangce.baidu.com/share/"));
        assertTrue(post.getInt("pic_size") > 0);
    }

    /** Two photos of a cloud album shared to Sina as the album's public link. */
    @Test
    public void sharesAnAlbumLinkToSina() throws Exception {
        openAlbum();
        host.command("menu share");
        host.command("pick gridview 0");
        host.command("pick gridview 1");
        host.command("tap btn_bottom_share");
        JSONObject post = sendAndReadPost("Share sina", "sina");
        assertTrue(post.getString("text"), post.getString("text").matches("(?s).*http://m.xiangce.baidu.com/share/\\w+ .*"));
    }

    /** Two private photos of a cloud album go public and to Tieba, through its share page, with the album link. */
    @Test
    public void sharesAnAlbumToTieba() throws Exception {
        String bduss = openAlbum();
        host.command("menu share");
        host.command("pick gridview 0");
        host.command("pick gridview 1");
        host.command("tap btn_bottom_share");
        host.command("tap Share tieba");
        host.command("tap btn_ok"); // sharing makes the private photos public
        host.run(3000);
        host.command("tap dialog_btn_confirm");
        host.command("web tieba_share_web");
        List<String> posts = SocialApi.tiebaPosts();
        assertEquals(1, posts.size());
        JSONObject post = new JSONObject(posts.get(0));
        assertEquals("li", post.getString("user"));
        assertEquals(2, post.getString("pictures").split(",").length);
        assertTrue(post.getString("link"), post.getString("link").startsWith("http://m.xiangce.baidu.com/share/"));
        String albums = new Scanner(new URL("http://m.xiangce.baidu.com/mobileapp/get-user-albums?bduss=" + bduss).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(albums, albums.contains("\"public_picture_num\":2"));
    }

    /** More than ten private photos to Tieba still ask before they go public; cancel keeps them private. */
    @Test
    public void asksBeforeElevenPrivatePhotosGoToTieba() throws Exception {
        String bduss = openAlbum(11);
        host.command("menu share");
        for (int i = 0; i < 11; i++) {
            host.command("pick gridview " + i);
        }
        host.command("tap btn_bottom_share");
        host.command("tap Share tieba");
        host.command("tap btn_ok"); // only the first ten are shared
        host.command("tap btn_cancel"); // sharing would make the private photos public
        host.run(3000);
        assertTrue(SocialApi.tiebaPosts().isEmpty());
        String albums = new Scanner(new URL("http://m.xiangce.baidu.com/mobileapp/get-user-albums?bduss=" + bduss).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(albums, albums.contains("\"public_picture_num\":0"));
    }
}
