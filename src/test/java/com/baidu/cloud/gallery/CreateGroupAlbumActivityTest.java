/*
 * Creates a group album from its creation screen, with the members-upload switch tapped. It checks
 * the server's single group record and the guide overlay on the group page that opens. The test
 * depends on GroupTestBase for host, signIn, await and shown.
 */
package com.baidu.cloud.gallery;

import org.junit.Test;

import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CreateGroupAlbumActivityTest extends GroupTestBase {
    @Test
    public void createOpensTheGroupPage() throws Exception {
        signIn("alice");
        host.command("start com.baidu.cloud.gallery.CreateGroupAlbumActivity");
        host.command("tap dialog_btn_confirm");
        host.command("type group_album_create_edt Family");
        host.command("tap group_album_allow_members_upload_switch");
        host.command("tap menu_bar_btn_finish");
        assertTrue(await(() -> host.top() instanceof GroupAlbumActivity));
        // The group id is not known in advance, so it is read from the first colon-separated field
        // of the record. The whole list is then compared with that id filled in.
        String id = CloudServer.groups().get(0).split(":")[0];
        assertEquals("[" + id + ":Family:1:0]", CloudServer.groups().toString());
        // past the new page's certificate alert, the new album's guide shows over it until a tap
        host.command("tap dialog_btn_confirm");
        assertEquals(1, shown("group_album_guide_layout"));
        host.command("tap group_album_guide_layout");
        assertEquals(0, shown("group_album_guide_layout"));
    }
}
