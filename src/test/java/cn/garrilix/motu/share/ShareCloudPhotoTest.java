package cn.garrilix.motu.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.UserInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;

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

    /** Signs in to the album and Sina, and opens the mobile album with two photos. */
    private void openAlbum() throws Exception {
        String bduss = CloudServer.createUser("li", "pw");
        CloudServer.addPicture(bduss, null, "a.jpg", jpeg(0xffcc3333), 0);
        CloudServer.addPicture(bduss, null, "b.jpg", jpeg(0xff33cc33), 0);
        UserInfo.saveToken(bduss, RuntimeEnvironment.getApplication());
        App.getInstance().initLogin();
        SocialApi.addAccount("sina", "li", "pw");
        new Sina(RuntimeEnvironment.getApplication()).login();
        host.run(1500);
        host.command("browse userId=li passwd=pw");
        host.run(1000);
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.run(1000);
        host.command("tap top_tab_cloud");
        host.run(3000);
        host.command("pick gridview 0");
        host.run(3000);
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

    /** S1: a cloud photo opened from its album (PicDetailActivity) shared to Sina with its public link. */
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

    /** S1: two photos of a cloud album shared to Sina as the album's public link. */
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

    /** S2: the same album link to QQ Weibo, signed in there first. */
    @Test
    public void sharesAnAlbumLinkToQWeibo() throws Exception {
        SocialApi.addAccount("qq", "li", "pw");
        openAlbum();
        host.command("menu share");
        host.command("pick gridview 0");
        host.command("pick gridview 1");
        host.command("tap btn_bottom_share");
        host.command("tap Share QWeibo");
        host.run(1500);
        host.command("browse userId=li passwd=pw");
        host.run(1500);
        host.command("tap send_btn");
        host.run(3000);
        List<String> posts = SocialApi.posts("qq", "li");
        assertEquals(1, posts.size());
        assertTrue(posts.get(0), new JSONObject(posts.get(0)).getString("text").contains("http://m.xiangce.baidu.com/share/"));
    }
}
