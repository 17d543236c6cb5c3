/*
 * A signed-in user searches for groups by id. A missing id shows the no-exist toast, while a real
 * id opens the result screen. Sending a text that is not an invite code from there closes both
 * search screens without adding the user to the group.
 */
package com.baidu.cloud.gallery;

import com.baidu.cloud.gallery.app.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GroupAlbumSearchActivityTest extends GroupTestBase {
    @Test
    public void findAGroupByIdAndAskToJoin() throws Exception {
        String alice = CloudServer.createUser("alice", "secret1");
        String g = CloudServer.createGroup(alice, "Trip", false, true);
        signIn("bob");
        host.command("start com.baidu.cloud.gallery.GroupAlbumSearchActivity");
        host.command("tap dialog_btn_confirm");
        // a group id that doesn't exist
        host.command("type group_album_search_edit_text 99999");
        host.command("tap group_album_cancel_btn");
        assertTrue(await(() -> App.getInstance().getString(R.string.group_album_no_exist_title).equals(ShadowToast.getTextOfLatestToast())));
        host.command("type group_album_search_edit_text " + g);
        host.command("tap group_album_cancel_btn");
        assertTrue(await(() -> host.top() instanceof GroupAlbumSearchResultActivity));
        host.command("tap dialog_btn_confirm");
        // The invitation-code field gets a free message instead of a code.
        host.command("type group_album_search_result_invitation_code I am Bob");
        host.command("tap menu_bar_btn_finish");
        assertTrue(await(() -> !(host.top() instanceof GroupAlbumSearchResultActivity) && !(host.top() instanceof GroupAlbumSearchActivity)));
        // The group still has only its owner with role 1.
        assertEquals("{alice=1}", CloudServer.groupMembers(g).toString());
    }
}
