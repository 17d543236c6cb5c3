/*
 * Seeds one user's albums on the cloud server, signs a second user in, then opens the photo square
 * and checks, category by category, how many tiles its waterfall wall shows.
 */
package com.baidu.cloud.gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.CloudServer;

import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.count;
import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.png;
import static com.baidu.cloud.gallery.fragments.PictureSquareFragmentTest.signIn;
import static org.junit.Assert.assertEquals;

@RunWith(AppRunner.class)
public class PhotoSquareActivityTest {
    @Before
    public void setUp() {
        CloudServer.reset();
    }

    @Test
    public void categoriesShowTheirPublicPictures() throws Exception {
        String a = CloudServer.createUser("alice", "pw1");
        // The travel album gets two pictures and food one, matching the 2 and 1 tiles expected
        // below; the fourth picture, added with 0 to an album also added with 0, matches the 0
        // expected for the last category.
        String travel = CloudServer.addAlbum(a, "Travel 2026", 1), food = CloudServer.addAlbum(a, "Food", 1);
        CloudServer.addPicture(a, travel, "t1.png", png(30, 30, 1), 1);
        CloudServer.addPicture(a, travel, "t2.png", png(30, 31, 2), 1);
        CloudServer.addPicture(a, food, "f.png", png(30, 32, 3), 1);
        CloudServer.addPicture(a, CloudServer.addAlbum(a, "Travel secret", 0), "p.png", png(30, 33, 4), 0);
        signIn(CloudServer.createUser("bob", "pw2"));
        Host host = new Host();
        host.command("start com.baidu.cloud.gallery.PhotoSquareActivity");
        host.run(1000);
        // Each check reopens the category chooser, picks a grid position and gives the wall a
        // second to load before counting its tiles.
        host.command("tap ps_category_label");
        host.command("pick ps_category_grid 4");
        host.run(1000);
        assertEquals(2, count(host, "waterFall"));
        host.command("tap ps_category_label");
        host.command("pick ps_category_grid 5");
        host.run(1000);
        assertEquals(1, count(host, "waterFall"));
        // a category with no public pictures shows none, not the previous category's
        host.command("tap ps_category_label");
        host.command("pick ps_category_grid 6");
        host.run(1000);
        assertEquals(0, count(host, "waterFall"));
    }
}
