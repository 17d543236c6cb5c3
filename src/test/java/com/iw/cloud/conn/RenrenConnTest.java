/*
 * Drives the Renren connector ("rr") end to end against CloudServer with three seeded accounts.
 * Zhao posts a status. Li checks its profile and its two friends, uploads a photo, reads the feed,
 * and comments on zhao's status, and zhao reads that comment back. Qian then posts a status
 * containing a link, and a fresh feed read must show it first. The test ends with a refused wrong
 * password.
 */
package com.iw.cloud.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.baidu.cloud.gallery.AppRunner;
import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.methods.renren.URIs;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.CloudServer;
import server.SocialApi;

@RunWith(AppRunner.class)
public class RenrenConnTest {
    @Before
    public void setUp() {
        CloudServer.start();
        CloudServer.reset();
        // Only this test registers an app: the app is registered with URIs.secret_key, the same
        // secret the connector holds.
        SocialApi.addApp("renren", "YOUR_RENREN_API_KEY", URIs.secret_key);
        SocialApi.addAccount("renren", "zhao", "pw3");
        SocialApi.addAccount("renren", "qian", "pw4");
        SocialApi.addAccount("renren", "li@example.com", "pw", "zhao", "qian");
    }

    /** Log in to Renren, read the profile and friends, post a status and a photo, read the feed, comment on a status read the comment back, share a link. */
    @Test
    public void postsAndReadsThroughTheRenrenConnector() throws Exception {
        ConnectionFactory.build("rr", "zhao", "pw3").share("Hello from zhao");
        IConnection li = ConnectionFactory.build("rr", "li@example.com", "pw");
        assertEquals("li@example.com", li.auth().getString("name"));
        JSONArray friends = li.getFriends();
        assertEquals(2, friends.length());
        assertEquals("qian", friends.getJSONObject(1).getString("name"));
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 9, (byte) 0xFF, (byte) 0xD9});
        li.sharePhoto("My photo", photo);
        JSONArray feeds = li.getFeeds(0);
        assertEquals(2, feeds.length());
        assertEquals("My photo", feeds.getJSONObject(0).getString("text"));
        assertEquals("Hello from zhao", feeds.getJSONObject(1).getString("text"));
        JSONObject status = feeds.getJSONObject(1);
        // The status is identified by its id, type and owner id from the feed entry, and zhao's
        // connection reads comments with the same three values.
        li.comment(status.getLong("id"), status.getInt("type"), status.getLong("user_id"), "Nice one");
        JSONArray comments = ConnectionFactory.build("rr", "zhao", "pw3")
                .getComments(status.getLong("id"), status.getInt("type"), status.getLong("user_id"));
        assertEquals(1, comments.length());
        assertEquals("Nice one", comments.getJSONObject(0).getString("text"));
        assertEquals("li@example.com", comments.getJSONObject(0).getString("user_name"));
        // Qian's post is newer than everything in the feed, so the new getFeeds call must return
        // it at index 0 with the text, link included, unchanged.
        ConnectionFactory.build("rr", "qian", "pw4").share("Worth a look http://example.com/a");
        assertEquals("Worth a look http://example.com/a", li.getFeeds(0).getJSONObject(0).getString("text"));
        // Auth with a wrong password must throw AuthenticationFailedException rather than return.
        try {
            ConnectionFactory.build("rr", "zhao", "wrong").auth();
            fail();
        } catch (AuthenticationFailedException expected) {
        }
    }
}
