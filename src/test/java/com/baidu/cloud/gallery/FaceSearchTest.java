/*
 * Tests face search and the look-alike feature against the server replacement. setUp seeds a
 * signed-in user with two slightly different drawn faces and a landscape. It also seeds a second
 * user with one face whose last addPicture argument is 1. Each test starts the recognition entry
 * in mode 0 or mode 1 and feeds it a drawn photo through shoot. Mode 0 searches the user's own
 * photos. Mode 1 compares against the other user's photo, then follows the result page's browser
 * links, the Weibo share, and the PK upload with its Tieba post.
 */
package com.baidu.cloud.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import com.baidu.cloud.gallery.ui.dialog.FaceRecDialog;

import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.garrilix.motu.share.ShareSinaTest;
import server.CloudServer;
import server.SocialApi;

@RunWith(AppRunner.class)
public class FaceSearchTest {
    private Host host;
    private String bduss;

    @Before
    public void setUp() throws Exception {
        CloudServer.reset();
        host = new Host();
        bduss = SignedIn.as("ann", "secret1");
        CloudServer.addPicture(bduss, null, "me1.jpg", DrawnPhotos.face(0), 0);
        CloudServer.addPicture(bduss, null, "me2.jpg", DrawnPhotos.face(6), 0);
        CloudServer.addPicture(bduss, null, "hill.jpg", DrawnPhotos.landscape(), 0);
        String other = CloudServer.createUser("bob", "secret2");
        CloudServer.addPicture(other, null, "bob.jpg", DrawnPhotos.face(3), 1);
    }

    /** Takes a photo with the camera the host plays: the app saves it where it asked. */
    private void shoot(byte[] photo) throws Exception {
        host.command("tap face_reco_camera");
        // The camera intent carries its output URI in its clip data. The URI is resolved to a file
        // path through the _data column, and the photo is written there before OK is returned.
        Uri out = host.outside().getClipData().getItemAt(0).getUri();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(out, new String[] {"_data"}, null, null, null);
        c.moveToFirst();
        DrawnPhotos.write(new File(c.getString(0)), photo);
        c.close();
        host.command("result OK");
    }

    /** A camera photo finds the user's own cloud photos with the same face. */
    @Test
    public void faceSearchFindsOwnPhotos() throws Exception {
        host.command("start com.baidu.cloud.gallery.FaceRecognitionEntryActivity mode:int=0");
        host.command("tap dialog_btn_confirm");
        shoot(DrawnPhotos.face(2));
        host.command("tap dialog_btn_confirm");
        // Polls once a second, for up to 40 seconds, until the results screen is on top.
        for (int i = 0; i < 40 && !(host.top() instanceof PicsOfGalleryActivity); i++) host.run(1000);
        assertTrue(String.valueOf(host.top()), host.top() instanceof PicsOfGalleryActivity);
    }

    /** The star look-alike compares a camera photo with other users' public photos. */
    @Test
    public void starLookAlike() throws Exception {
        SignedIn.profile(bduss);
        host.command("start com.baidu.cloud.gallery.FaceRecognitionEntryActivity mode:int=1");
        host.command("tap dialog_btn_confirm");
        shoot(DrawnPhotos.face(3)); // bob's face
        host.command("tap dialog_btn_confirm");
        for (int i = 0; i < 40 && !(host.top() instanceof FaceStarCompareResultActivity); i++) host.run(1000);
        host.command("tap dialog_btn_confirm");
        assertTrue(String.valueOf(host.top()), host.top() instanceof FaceStarCompareResultActivity);
        host.find("bob");
        // face(3) was stored for the other user, so the comparison finds an identical picture and
        // shows 100.00%.
        host.find("100.00%");
        // the ranking page and the star's encyclopedia page open in the browser
        host.command("tap tv_action_view_rank");
        assertEquals("http://gallery.example/mingxinglian/#wall", host.outside().getDataString());
        // The \A delimiter makes Scanner return the whole stream as one token, so wall is the full
        // page.
        String wall = new java.util.Scanner(new java.net.URL(host.outside().getDataString()).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The ranking page shows the score with one decimal place, 100.0%, while the result screen
        // shows two.
        assertTrue(wall, wall.contains("bob</h2><ol><li>100.0%"));
        host.command("tap iv_star");
        assertEquals("http://wapbaike.baidu.com/search?word=bob&from=img_pic&ext=img_pic", host.outside().getDataString());
        // the pair goes to Sina Weibo with the similarity, after the Weibo sign-in
        JSONObject post = ShareSinaTest.postToSina(host, "ll_action_share_sina");
        assertTrue(post.getString("text"), post.getString("text").contains("bob") && post.getString("text").contains("100.00%"));
        assertTrue(post.getInt("pic_size") > 0);
        // PK: the pair is uploaded and ranked, then it goes to Tieba
        host.command("tap tv_action_pk");
        host.run(3000);
        host.find("tv_action_invite");
        host.command("tap tv_action_share_tieba");
        host.command("tap dialog_btn_confirm");
        host.command("web tieba_share_web");
        // SocialApi keeps each Tieba post as a JSON string; the first one is parsed to check its
        // link.
        JSONObject tieba = new JSONObject(SocialApi.tiebaPosts().get(0));
        assertTrue(tieba.getString("link"), tieba.getString("link").startsWith("http://m.xiangce.baidu.com/share/"));
    }

    /** A face none of the user's photos shows: the "none found" dialog, no result list. */
    @Test
    public void faceSearchFindsNothing() throws Exception {
        // Resets again so the search runs under a fresh user who has only a landscape.
        CloudServer.reset();
        bduss = SignedIn.as("cid", "secret1");
        CloudServer.addPicture(bduss, null, "hill.jpg", DrawnPhotos.landscape(), 0);
        host.command("start com.baidu.cloud.gallery.FaceRecognitionEntryActivity mode:int=0");
        host.command("tap dialog_btn_confirm");
        shoot(DrawnPhotos.face(2));
        host.command("tap dialog_btn_confirm");
        // Waits for the dialog rather than a screen change, because with no match the searching
        // screen stays on top.
        for (int i = 0; i < 30 && !(ShadowDialog.getLatestDialog() instanceof FaceRecDialog); i++) host.run(1000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FaceRecDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.top() instanceof FaceRecognitionSearchingActivity);
    }
}
