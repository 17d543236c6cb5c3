package com.baidu.cloud.gallery;

import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.UserInfo;

import org.junit.Before;
import org.junit.runner.RunWith;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import server.CloudServer;

/** Shared start of the group album tests: a fresh server, the host, users signed in as the app restores its login. */
@RunWith(AppRunner.class)
public abstract class GroupTestBase {
    protected Host host;

    @Before
    public void startHost() {
        CloudServer.reset();
        host = new Host();
    }

    /** Seeds an account on the server and stores its login the way the sign-in screen does; App.initLogin loads it. */
    protected String signIn(String name) {
        String bduss = CloudServer.createUser(name, "secret1");
        App app = App.getInstance();
        UserInfo.save(app, name, "secret1", CloudServer.userId(bduss), true, null);
        UserInfo.saveToken(bduss, app);
        UserInfo.saveCrypedUid(CloudServer.userId(bduss), app);
        app.initLogin();
        return bduss;
    }

    /** A small JPEG of one colour. */
    protected static byte[] jpeg(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
