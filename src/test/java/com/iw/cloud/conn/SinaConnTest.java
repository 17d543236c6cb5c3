/*
 * Tests the Sina connector ("sn") against CloudServer, where li has wang as a friend. The first
 * test has wang post and li upload a photo and read the feed, then comment on wang's post and read
 * the comment and friends back. It then inspects li's stored post through SocialApi. The second
 * test checks that a wrong password and a repeated identical text are both refused.
 */
package com.iw.cloud.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.baidu.cloud.gallery.AppRunner;
import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.CloudServer;
import server.SocialApi;

@RunWith(AppRunner.class)
public class SinaConnTest {
    @Before
    public void setUp() {
        CloudServer.start();
        CloudServer.reset();
        SocialApi.addAccount("sina", "li@example.com", "pw", "wang");
        SocialApi.addAccount("sina", "wang", "pw2");
    }

    /** Log in to Sina, post a status and a photo, read the feed, comment, read the comments and friends. */
    @Test
    public void postsAndReadsThroughTheSinaConnector() throws Exception {
        IConnection wang = ConnectionFactory.build("sn", "wang", "pw2");
        wang.share("Morning from wang");
        IConnection li = ConnectionFactory.build("sn", "li@example.com", "pw");
        assertEquals("li@example.com", li.auth().getString("name"));
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        li.sharePhoto("A photo", photo);
        JSONArray feeds = li.getFeeds(0);
        assertEquals(2, feeds.length());
        // Wang posted before li's photo, so wang's post is the older entry, at index 1.
        long wangsPost = feeds.getJSONObject(1).getLong("id");
        // The Sina calls are given only the post id; type and owner are passed as 0 here and in
        // getComments.
        li.comment(wangsPost, 0, 0, "Nice");
        assertEquals("Nice", li.getComments(wangsPost, 0, 0).getJSONObject(0).getString("text"));
        assertEquals("wang", li.getFriends().getJSONObject(0).getString("name"));
        List<String> posts = SocialApi.posts("sina", "li@example.com");
        assertEquals(7, new JSONObject(posts.get(0)).getInt("pic_size"));
    }

    @Test
    public void refusesAWrongPasswordAndARepeatedText() throws Exception {
        try {
            ConnectionFactory.build("sn", "wang", "nope").auth();
            fail();
        } catch (AuthenticationFailedException expected) {
        }
        IConnection wang = ConnectionFactory.build("sn", "wang", "pw2");
        wang.share("Same");
        // The server refuses a second post with the same text, which surfaces as
        // RemoteExecutionException.
        try {
            wang.share("Same");
            fail();
        } catch (RemoteExecutionException expected) {
        }
    }
}
