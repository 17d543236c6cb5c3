/*
 * Checks sharing a photo to QQ Weibo from SaveAndShareActivity, where the OAuth sign-in happens on
 * a browser page that Host drives with the browse command.
 */
package cn.garrilix.motu.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.CloudServer;
import server.SocialApi;

@RunWith(AppRunner.class)
@Config(qualifiers = "zh-rCN")
public class ShareQWeiboTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        CloudServer.reset();
        host = new Host();
    }

    /** A photo to QQ Weibo after its OAuth sign-in in the browser; a cancelled sign-in posts nothing. */
    @Test
    public void sharesAPhotoToQWeiboAfterOAuth() throws Exception {
        SocialApi.addAccount("qq", "wang", "pw");
        File f = ShareSinaTest.photo("qq.jpg");
        host.command("start cn.garrilix.motu.share.SaveAndShareActivity local:bool=true uri=file://" + f.getPath());
        host.command("tap Share QWeibo");
        host.run(1500);
        // Browsing without credentials cancels the sign-in, and the app must stay on
        // SaveAndShareActivity.
        host.command("browse");
        host.run(500);
        assertEquals(SaveAndShareActivity.class, host.top().getClass());
        host.command("tap Share QWeibo");
        host.run(1500);
        // The second attempt signs in the known account, which leads on to SendMsgActivity.
        host.command("browse userId=wang passwd=pw");
        host.run(1500);
        assertEquals(SendMsgActivity.class, host.top().getClass());
        host.command("type input_edit_box Hello from the album");
        host.command("tap send_btn");
        host.run(1500);
        // Exactly one post means the cancelled attempt stored nothing.
        List<String> posts = SocialApi.posts("qq", "wang");
        assertEquals(1, posts.size());
        JSONObject post = new JSONObject(posts.get(0));
        assertEquals("Hello from the album", post.getString("text"));
        assertTrue(post.getInt("pic_size") > 0);
    }
}
