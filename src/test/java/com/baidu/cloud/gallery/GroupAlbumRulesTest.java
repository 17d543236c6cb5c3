/*
 * Checks the group rules on the server as well as in the UI. A member without the upload right has
 * no publish or add-member buttons and is refused a new post, while a manager is allowed. A batch
 * is published only after pictures were uploaded under its own batch id. A name made only of
 * blanks does not create a group. Requests are sent directly through call, which turns their
 * callback into a returned response.
 */
package com.baidu.cloud.gallery;

import android.os.Environment;

import com.baidu.cloud.gallery.app.App;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.GroupAlbumAddPostReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumAddPostResponse;
import com.baidu.cloud.gallery.network.resq.GroupAlbumPublishReq;
import com.baidu.cloud.gallery.upload.GroupAlbumUploadUnit;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rights of members and managers, and the rules of a publish batch. */
public class GroupAlbumRulesTest extends GroupTestBase {
    /**
     * Runs the request, keeps the callback's response, and fails the test through assertTrue if
     * none arrives within await's limit.
     */
    private HttpResponse call(HttpRequest req) throws Exception {
        AtomicReference<HttpResponse> out = new AtomicReference<>();
        req.execute(out::set);
        assertTrue(await(() -> out.get() != null));
        return out.get();
    }

    @Test
    public void aMemberWithoutTheUploadRightSeesNoPublishAndMayNotPost() throws Exception {
        String alice = CloudServer.createUser("alice", "secret1");
        String bob = signIn("bob");
        String g = CloudServer.createGroup(alice, "Trip", false, false);
        CloudServer.addMember(g, bob, 0);
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        GroupAlbumActivityTest.open(host, g, "Trip", 0);
        host.run(2000);
        host.command("tap menu_bar_btn_more");
        assertEquals(0, shown("btn_group_album_publish"));
        assertEquals(0, shown("btn_group_album_add_member"));
        // Posting directly is refused with error 908 even though the button is hidden.
        assertEquals(908, call(new GroupAlbumAddPostReq(g)).error);
        // a manager may always post
        CloudServer.addMember(g, bob, 1);
        assertEquals(0, call(new GroupAlbumAddPostReq(g)).error);
    }

    @Test
    public void aBatchIsPublishedOnlyWithItsPicturesUnderItsOwnBatchId() throws Exception {
        String alice = signIn("alice");
        String g = CloudServer.createGroup(alice, "Trip", true, true);
        // The new post's response carries the post_id and batch_id that uploads and publish refer
        // to.
        GroupAlbumAddPostResponse post = (GroupAlbumAddPostResponse) call(new GroupAlbumAddPostReq(g));
        // no pictures yet: nothing to publish
        assertEquals(904, call(new GroupAlbumPublishReq(post.post_id, "Empty")).error);
        File f = new File(Environment.getExternalStorageDirectory(), "a.jpg");
        Files.write(f.toPath(), jpeg(0xff0000));
        GroupAlbumUploadUnit wrongBatch = new GroupAlbumUploadUnit(f.getPath(), 1, null, null, App.getInstance(),
                post.post_id, String.valueOf(post.batch_id + 1), "0");
        wrongBatch.upload();
        // Under a batch id one too high, the upload ends in status 6, not the 4 that the matching
        // batch reaches.
        assertEquals(6, wrongBatch.status);
        GroupAlbumUploadUnit unit = new GroupAlbumUploadUnit(f.getPath(), 1, null, null, App.getInstance(),
                post.post_id, String.valueOf(post.batch_id), "0");
        unit.upload();
        assertEquals(4, unit.status);
        // Uploaded pictures stay hidden from the group's posts until the batch is published.
        assertEquals("[]", CloudServer.groupPosts(g).toString());
        assertEquals(0, call(new GroupAlbumPublishReq(post.post_id, "Beach")).error);
        assertEquals("[Beach:1]", CloudServer.groupPosts(g).toString());
    }

    @Test
    public void anEmptyGroupNameIsRefused() throws Exception {
        signIn("alice");
        host.command("start com.baidu.cloud.gallery.CreateGroupAlbumActivity");
        host.command("tap dialog_btn_confirm");
        // Only blanks follow the view id, so the typed name is empty once spaces are ignored.
        host.command("type group_album_create_edt    ");
        host.command("tap menu_bar_btn_finish");
        host.run(1000);
        assertEquals(App.getInstance().getString(R.string.group_album_create_text_no_null),
                ((android.widget.TextView) host.find("dialog_tv_title")).getText().toString());
        // No request reached the server: there are still no groups.
        assertTrue(CloudServer.groups().isEmpty());
    }
}
