/*
 * Checks that SendMsgActivity and SaveAndShareActivity post text and a photo to Twitter, Renren
 * and Facebook. Host commands type, tap and drive each network's sign-in page, and the test reads
 * back what the social API stored. Each test starts from a reset server and a new Host.
 */
package cn.garrilix.motu.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.R;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;
import server.SocialApi;

@RunWith(AppRunner.class)
public class ShareChannelsTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        CloudServer.reset();
        host = new Host();
    }

    /** Twitter as SendMsgActivity handles it; before the sign-in the post is refused, after it the photo is posted. */
    @Test
    public void postsToTwitterByItsChannelId() throws Exception {
        SocialApi.addAccount("twitter", "jack", "pw");
        File f = ShareSinaTest.photo("tw.jpg");
        host.command("sendmsg twitter " + f.getPath());
        host.command("type input_edit_box Hello world");
        host.command("tap send_btn");
        host.run(1500);
        // The first send, before any sign-in, is expected to be refused with the
        // expired-authorization toast and to store nothing.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.send_share_auth_expire_msg), ShadowToast.getTextOfLatestToast());
        host.command("link twitter");
        host.run(1500);
        host.command("browse userId=jack passwd=pw");
        host.run(1500);
        // The text typed before the sign-in is still in the box, so the second tap posts it
        // unchanged.
        host.command("tap send_btn");
        host.run(1500);
        List<String> posts = SocialApi.posts("twitter", "jack");
        assertEquals(1, posts.size());
        JSONObject post = new JSONObject(posts.get(0));
        assertEquals("Hello world", post.getString("text"));
        assertTrue(post.getInt("pic_size") > 0);
    }

    /**
     * Renren and Facebook through their SDKs: the user signs in on the network's page, then the
     * photo and text are kept by the server; an account the server doesn't know is refused.
     */
    @Test
    public void postsToRenrenAndFacebookByTheirChannelIds() throws Exception {
        // Only Renren gets an app registration here; the Facebook rounds run without one.
        SocialApi.addApp("renren", "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET");
        File f = ShareSinaTest.photo("rr.jpg");
        host.command("start cn.garrilix.motu.share.SaveAndShareActivity local:bool=true uri=file://" + f.getPath());
        String ok = RuntimeEnvironment.getApplication().getString(R.string.send_share_share_ok);
        for (String channel : new String[] {"renren", "facebook"}) {
            SocialApi.addAccount(channel, "jack", "pw");
            // The unknown account goes first, so the post count for the known one is 0 after it
            // and 1 after the known sign-in.
            for (String user : new String[] {"nobody", "jack"}) {
                // Cleared so a success toast from the previous round can't satisfy this round's
                // check.
                ShadowToast.reset();
                host.command("link " + channel);
                host.run(1500);
                host.command("browse userId=" + user + " passwd=pw");
                host.run(1500);
                host.command("sendmsg " + channel + " " + f.getPath());
                host.command("type input_edit_box Hello friends");
                host.command("tap send_btn");
                host.run(1500);
                // The success toast must appear exactly when the known account signed in.
                assertEquals(channel + " as " + user, user.equals("jack"), ok.equals(ShadowToast.getTextOfLatestToast()));
                assertEquals(user.equals("jack") ? 1 : 0, SocialApi.posts(channel, "jack").size());
            }
            JSONObject post = new JSONObject(SocialApi.posts(channel, "jack").get(0));
            assertEquals("Hello friends", post.getString("text"));
            assertTrue(post.getInt("pic_size") > 0);
        }
    }
}
