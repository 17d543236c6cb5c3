/*
 * Checks sharing to Sina Weibo: the topic, face and @mention tools of SendMsgActivity, and the
 * refusal of empty, too long and repeated texts. photo() writes the small JPEG that this and the
 * other share tests hand to the screens. postToSina() runs the sign-in and send steps for a given
 * share button and returns the stored post.
 */
package cn.garrilix.motu.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;

import java.io.File;
import java.io.FileOutputStream;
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
public class ShareSinaTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        CloudServer.reset();
        host = new Host();
    }

    static File photo(String name) throws Exception {
        // The picture goes to DCIM under external storage; the folder is created if missing, and a
        // file of the same name is overwritten.
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    /** Taps a screen's Sina button, signs a new Weibo user in and sends what the app wrote; returns the post. */
    public static JSONObject postToSina(Host host, String button) throws Exception {
        // Each call registers the account before the sign-in page asks for it; send is tapped
        // without typing, so the post carries the text the app prefilled.
        SocialApi.addAccount("sina", "ann", "pw");
        host.command("tap " + button);
        host.run(1500);
        host.command("browse userId=ann passwd=pw");
        host.run(1500);
        host.command("tap send_btn");
        host.run(1500);
        return new JSONObject(SocialApi.posts("sina", "ann").get(0));
    }

    /** A photo to Sina Weibo after the OAuth sign-in, with a face, a default topic and an @mention. */
    @Test
    public void sharesAPhotoToSinaWithTopicFaceAndMention() throws Exception {
        SocialApi.addAccount("sina", "li", "pw", "alice", "albert", "bob");
        long now = System.currentTimeMillis() / 1000;
        // The topic runs from a minute before to an hour after now, in seconds, so it is current
        // when the send screen opens.
        SocialApi.addTopic("#holiday#", now - 60, now + 3600, true);
        File f = photo("sina.jpg");
        host.command("start cn.garrilix.motu.share.SaveAndShareActivity local:bool=true uri=file://" + f.getPath());
        host.command("tap Share sina");
        host.run(1500);
        host.command("browse userId=li passwd=pw");
        host.run(1500);
        assertEquals(SendMsgActivity.class, host.top().getClass());
        TextView box = (TextView) host.find("input_edit_box");
        // The default topic must be prefilled before any typing.
        assertTrue(box.getText().toString().contains("#holiday#"));
        host.command("type input_edit_box Sunny day #holiday#");
        host.command("tap face_btn");
        host.command("pick face_grid 0");
        host.command("tap at_btn");
        host.command("tap dialog_btn_confirm");
        host.command("type search_at_et al");
        host.run(1000);
        host.command("pick candidate_listview 1");
        host.command("tap send_btn");
        host.run(1500);
        List<String> posts = SocialApi.posts("sina", "li");
        assertEquals(1, posts.size());
        JSONObject post = new JSONObject(posts.get(0));
        String text = post.getString("text");
        // The face tag is expected ahead of the typed text and the picked mention at its end, with
        // a space on both sides.
        assertTrue(text, text.startsWith("[兔子]Sunny day #holiday#") && text.endsWith(" @alice "));
        assertTrue(post.getInt("pic_size") > 0);
    }

    /** SendMsgActivity refuses an empty text and one over 140 characters; the network refuses a repeated one. */
    @Test
    public void refusesEmptyLongAndRepeatedTexts() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        SocialApi.addAccount("sina", "li", "pw");
        File f = photo("long.jpg");
        // Signs in ahead of time, so SendMsgActivity can be started directly with the channel
        // chosen by the Sina icon's drawable id.
        new Sina(app).login();
        host.run(1500);
        host.command("browse userId=li passwd=pw");
        host.run(1500);
        host.command("start cn.garrilix.motu.share.SendMsgActivity categoryId:int=" + com.baidu.cloud.gallery.R.drawable.share_ic_sina
                + " uri=file://" + f.getPath());
        // Empty and over-long texts are refused at once, without running the host.
        host.command("type input_edit_box ");
        host.command("tap send_btn");
        assertEquals(app.getString(com.baidu.cloud.gallery.R.string.share_text_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // 141 copies of one character, one over the limit of 140.
        host.command("type input_edit_box " + new String(new char[141]).replace('\0', '字'));
        host.command("tap send_btn");
        assertEquals(app.getString(com.baidu.cloud.gallery.R.string.exceed_character_limit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.command("type input_edit_box Once");
        host.command("tap send_btn");
        host.run(1500);
        // Reopened to send the same text again; the network's refusal shows as the same-content
        // toast and the count stays at one.
        host.command("start cn.garrilix.motu.share.SendMsgActivity categoryId:int=" + com.baidu.cloud.gallery.R.drawable.share_ic_sina
                + " uri=file://" + f.getPath());
        host.command("type input_edit_box Once");
        host.command("tap send_btn");
        host.run(1500);
        assertEquals(app.getString(com.baidu.cloud.gallery.R.string.sina_same_content), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, SocialApi.posts("sina", "li").size());
    }
}
