/*
 * Covers the full-screen viewer for group photos. The first test swipes, comments, adds a
 * description by voice, saves the photo to one of the user's cloud albums and deletes it from the
 * post. The second test reaches the pager's pull-to-refresh listener and checks that pulling at
 * either end loads the neighbouring post. Each step waits with await until the server or the
 * screen shows the result, because requests run in the background.
 */
package com.baidu.cloud.gallery;

import android.support.v4.view.ViewPager;

import org.junit.Test;

import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GroupAlbumPicDetailActivityTest extends GroupTestBase {
    @Test
    public void groupPhotoFullScreenSwipeCommentDescribeSaveAndDelete() throws Exception {
        String alice = signIn("alice");
        String g = CloudServer.createGroup(alice, "Trip", true, true);
        CloudServer.addPost(alice, g, "Day one", jpeg(0xff0000), jpeg(0x00ff00), jpeg(0x0000ff));
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        // The cloud tab loads the user's cloud albums, which the save picker offers later.
        host.command("tap top_tab_cloud");
        assertTrue(await(() -> com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper.getSingleton().getNetAlbumList().size() > 0));
        GroupAlbumActivityTest.open(host, g, "Trip", 1);
        GroupAlbumActivity page = (GroupAlbumActivity) host.top();
        host.command("tap Group album tab list");
        assertTrue(await(() -> page.mPicAdapter.getCount() == 3));
        // Picks the first of the three photos in the grid.
        host.command("pick gridview 0");
        host.command("tap dialog_btn_confirm");
        assertTrue(await(() -> host.top() instanceof GroupAlbumPicDetailActivity));
        // The pager sits inside a pull-to-refresh wrapper; its adapter holds one page per photo of
        // the post.
        ViewPager pager = (ViewPager) ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) host.find("pager")).getRefreshableView();
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Moves to the second photo and lets the swipe finish before acting on it.
        host.settle();
        // comment on this photo
        host.command("tap btn_comment_pic");
        host.command("tap dialog_btn_confirm");
        assertTrue(await(() -> host.top() instanceof GroupAlbumPicCommentActivity));
        host.command("type pic_comment_edit_text Lovely");
        host.command("tap pic_comment_submit_btn");
        android.widget.ListView lv = (android.widget.ListView) host.find("pic_comment_refresh_list");
        assertTrue(await(() -> lv.getAdapter().getCount() == 2));
        host.command("back");
        // Waits after coming back, since the screen ignores a second tap within a second.
        host.run(1500);
        // a description by voice (the screen ignores a second tap within a second)
        host.command("tap btn_detail_go_desc");
        host.command("say by the lake");
        host.run(1500);
        host.command("tap btn_detail_voice_input");
        // The speech dialog closes once the spoken text has been returned.
        assertTrue(await(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing())); // speech, then its answer
        assertEquals("by the lake", ((android.widget.TextView) host.find("edt_detail_add_desc")).getText().toString());
        host.command("tap btn_detail_desc_ok");
        host.run(1500);
        assertEquals(host.top().getString(R.string.image_desc_request_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.command("tap btn_save_of_group_album");
        host.command("tap dialog_btn_confirm");
        host.command("pick album_grid 1");
        host.command("tap btn_common_blue");
        // One photo was saved into the chosen album.
        assertTrue(await(() -> CloudServer.albumPictures(alice).values().contains(1)));
        host.run(1500); // the screen ignores a second tap within a second
        host.command("tap btn_del_of_group_album");
        host.command("tap btn_ok");
        // Deleting one of three photos leaves "Day one" with 2.
        assertTrue(await(() -> CloudServer.groupPosts(g).toString().equals("[Day one:2]")));
    }

    @Test
    public void pullAtTheEndsLoadsTheNextAndPreviousPost() throws Exception {
        String alice = signIn("alice");
        String g = CloudServer.createGroup(alice, "Trip", true, true);
        CloudServer.addPost(alice, g, "Day one", jpeg(0xff0000), jpeg(0x00ff00));
        CloudServer.addPost(alice, g, "Day two", jpeg(0x0000ff));
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        GroupAlbumActivityTest.open(host, g, "Trip", 1);
        GroupAlbumActivity page = (GroupAlbumActivity) host.top();
        assertTrue(await(() -> page.mPostAdapter.getCount() == 2));
        // Newest first: the first thumbnail belongs to "Day two", which has one photo.
        host.command("tap post_one_layout_iv_1"); // the newest post, "Day two", one photo
        host.command("tap dialog_btn_confirm");
        assertTrue(await(() -> host.top() instanceof GroupAlbumPicDetailActivity));
        com.handmark.pulltorefresh.library.PullToRefreshBase<?> view = (com.handmark.pulltorefresh.library.PullToRefreshBase<?>) host.find("pager");
        ViewPager pager = (ViewPager) view.getRefreshableView();
        assertTrue(await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1));
        // The listener is read through reflection from PullToRefreshBase's private
        // mOnRefreshListener2 field, so both pull directions can be fired without touch gestures.
        java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2 pull =
                (com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) f.get(view);
        pull.onPullUpToRefresh(view);
        // Pulling up loads the older post, "Day one", with its two photos, and shows its first
        // photo.
        assertTrue(await(() -> pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 0));
        pull.onPullDownToRefresh(view);
        // Pulling down goes back to "Day two", with one page.
        assertTrue(await(() -> pager.getAdapter().getCount() == 1));
    }
}
