/*
 * Drives the Kaixin connector ("kx") end to end against CloudServer, with three accounts seeded in
 * setUp. Sun posts a record. Li reads its profile and friends, uploads a photo and reads the news
 * feed, then comments on sun's record, and a new connection for sun reads that comment back. Every
 * connection sees the others' posts because they share one server. The test ends with a sign-in by
 * zhou and a refused wrong password.
 */
package com.iw.cloud.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.baidu.cloud.gallery.AppRunner;
import com.iw.cloud.conn.exceptions.AuthenticationFailedException;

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
public class KaixinConnTest {
    @Before
    public void setUp() {
        CloudServer.start();
        // Reset runs before the accounts are added, so the reset does not remove the three
        // accounts the test relies on.
        CloudServer.reset();
        SocialApi.addAccount("kaixin", "sun@example.com", "pw5");
        SocialApi.addAccount("kaixin", "li@example.com", "pw", "sun@example.com");
        SocialApi.addAccount("kaixin", "zhou@example.com", "pw21");
    }

    /** Log in to Kaixin, read the profile and friends, post a record and a photo, read the news, comment on a record and read the comment back. */
    @Test
    public void postsAndReadsThroughTheKaixinConnector() throws Exception {
        // Sun posts before li uploads, so in the feed, which lists the newest post first, sun's
        // record sits at index 1.
        ConnectionFactory.build("kx", "sun@example.com", "pw5").share("Record by sun");
        IConnection li = ConnectionFactory.build("kx", "li@example.com", "pw");
        assertEquals("li@example.com", li.auth().getString("name"));
        assertEquals("sun@example.com", li.getFriends().getJSONObject(0).getString("name"));
        File photo = File.createTempFile("photo", ".jpg");
        // The bytes open with the JPEG start marker FF D8 and close with the end marker FF D9.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 7, (byte) 0xFF, (byte) 0xD9});
        li.sharePhoto("Kaixin photo", photo);
        JSONArray feeds = li.getFeeds(0);
        assertEquals(2, feeds.length());
        assertEquals("Kaixin photo", feeds.getJSONObject(0).getString("text"));
        assertEquals("Record by sun", feeds.getJSONObject(1).getString("text"));
        JSONObject record = feeds.getJSONObject(1);
        // A comment is addressed by the record's id, type and owner id, all read from the feed
        // entry; sun's getComments call below uses the same three values.
        li.comment(record.getLong("id"), record.getInt("type"), record.getLong("user_id"), "Well said");
        JSONArray comments = ConnectionFactory.build("kx", "sun@example.com", "pw5")
                .getComments(record.getLong("id"), record.getInt("type"), record.getLong("user_id"));
        assertEquals(1, comments.length());
        assertEquals("Well said", comments.getJSONObject(0).getString("text"));
        assertEquals("li@example.com", comments.getJSONObject(0).getString("user_name"));
        // the MD5 of "pw21" begins with a zero digit, which is sent too
        assertEquals("zhou@example.com", ConnectionFactory.build("kx", "zhou@example.com", "pw21").auth().getString("name"));
        // Auth with a wrong password must throw AuthenticationFailedException; if it returns
        // normally, fail() is reached.
        try {
            ConnectionFactory.build("kx", "sun@example.com", "nope").auth();
            fail();
        } catch (AuthenticationFailedException expected) {
        }
    }
}
