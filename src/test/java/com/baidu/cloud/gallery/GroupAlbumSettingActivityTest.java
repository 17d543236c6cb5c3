/*
 * The owner works through the group's settings. They switch off member uploads, remove one member
 * by long-pressing the member list, find and remove another by name, and finally quit. Quitting
 * dissolves the group and closes its page. The lists are pull-to-refresh views, and list unwraps
 * them.
 */
package com.baidu.cloud.gallery;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GroupAlbumSettingActivityTest extends GroupTestBase {
    @Test
    public void manageSwitchesKickMembersAndQuit() throws Exception {
        String alice = signIn("alice");
        String g = CloudServer.createGroup(alice, "Trip", true, true);
        CloudServer.addMember(g, CloudServer.createUser("bob", "secret1"), 0);
        CloudServer.addMember(g, CloudServer.createUser("carol", "secret1"), 0);
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        GroupAlbumActivityTest.open(host, g, "Trip", 1);
        host.command("tap menu_bar_group_album_management");
        host.command("tap dialog_btn_confirm");
        assertTrue(await(() -> shown("group_member_list_num") == 1));
        host.command("tap group_album_setting_allow_members_upload_switch");
        // The switch change is seen on the server as the group's summary ending in ":1:0".
        assertTrue(await(() -> CloudServer.groups().get(0).endsWith(":1:0")));
        // the member list: long-press carol, delete her
        host.command("tap group_member_list_layout");
        host.command("tap dialog_btn_confirm");
        // The list has two rows more than its three members.
        assertTrue(await(() -> shown("group_member_list") == 1 && list("group_member_list").getAdapter().getCount() == 3 + 2));
        ListView lv = list("group_member_list");
        // The child at 3 is the last member; context item 1 and btn_ok remove it.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(3), 3, 0);
        host.top().onContextItemSelected(new RoboMenuItem(1));
        host.command("tap btn_ok");
        assertTrue(await(() -> CloudServer.groupMembers(g).size() == 2));
        assertEquals("{alice=1, bob=0}", CloudServer.groupMembers(g).toString());
        // find bob by name and delete him
        host.command("tap group_album_search_button_layout");
        host.command("tap dialog_btn_confirm");
        host.command("type group_album_search_member_edit_text bob");
        host.command("tap group_album_search_btn");
        // One match plus the same two extra rows.
        assertTrue(await(() -> list("search_group_member_list").getAdapter().getCount() == 1 + 2));
        ListView found = list("search_group_member_list");
        // In the search results the long press goes straight to the btn_ok confirmation, with no
        // context menu.
        found.getOnItemLongClickListener().onItemLongClick(found, found.getChildAt(1), 1, 0);
        host.command("tap btn_ok");
        assertTrue(await(() -> CloudServer.groupMembers(g).size() == 1));
        // back in the settings, the owner quits: the group is dissolved and its page closes
        for (int i = 0; i < 3 && !(host.top() instanceof GroupAlbumSettingActivity); i++) host.command("back");
        host.command("tap close_group_album");
        host.command("tap btn_ok");
        assertTrue(await(() -> CloudServer.groups().isEmpty() && !(host.top() instanceof GroupAlbumActivity)));
    }

    /**
     * Returns the ListView inside the pull-to-refresh wrapper found by id.
     */
    private ListView list(String id) {
        return ((PullToRefreshListView) host.find(id)).getRefreshableView();
    }
}
