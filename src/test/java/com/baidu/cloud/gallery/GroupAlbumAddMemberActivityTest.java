/*
 * Checks the two invite paths from a group page's add-member screen. In the SMS path, an invite
 * code is created on the server and the SMS apps are offered. A second account then finds the
 * group by id and joins with that code. In the other path, an installed package named
 * com.tencent.mm gets the invite text through the SDK's recorded requests.
 */
package com.baidu.cloud.gallery;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.baidu.cloud.gallery.app.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupAlbumAddMemberActivityTest extends GroupTestBase {
    @Test
    public void inviteBySmsAndTheInviteeJoinsWithTheCode() throws Exception {
        String alice = signIn("alice");
        String g = CloudServer.createGroup(alice, "Trip", false, true);
        // Two extra SMS apps are registered for ACTION_SENDTO to "smsto:", so the chooser has
        // known entries to count.
        for (String app : new String[] {"com.android.mms", "org.example.sms"}) {
            ResolveInfo sms = new ResolveInfo();
            sms.activityInfo = new ActivityInfo();
            sms.activityInfo.packageName = app;
            sms.activityInfo.name = app + ".Compose";
            sms.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            sms.activityInfo.applicationInfo.packageName = app;
            sms.nonLocalizedLabel = app;
            shadowOf(App.getInstance().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), sms);
        }
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        GroupAlbumActivityTest.open(host, g, "Trip", 1);
        host.command("tap menu_bar_btn_more");
        host.command("tap btn_group_album_add_member");
        host.command("tap dialog_btn_confirm");
        host.command("tap group_album_add_member_via_sms");
        // the code is handed out and the SMS apps (the two above and the phone's own) are offered for the draft
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 3));
        // Exactly one code is made for this one invite.
        assertEquals(1, CloudServer.inviteCodes(g).size());
        // The chooser is closed, so the next screen's dialog is the latest one.
        ShadowDialog.getLatestDialog().dismiss();
        // carol finds the group and joins with the code at once
        signIn("carol");
        host.command("start com.baidu.cloud.gallery.GroupAlbumSearchActivity");
        host.command("tap dialog_btn_confirm");
        host.command("type group_album_search_edit_text " + g);
        // group_album_cancel_btn is the button that runs the search.
        host.command("tap group_album_cancel_btn");
        assertTrue(await(() -> host.top() instanceof GroupAlbumSearchResultActivity));
        host.command("tap dialog_btn_confirm");
        host.command("type group_album_search_result_invitation_code " + CloudServer.inviteCodes(g).get(0));
        host.command("tap menu_bar_btn_finish");
        assertTrue(await(() -> CloudServer.groupMembers(g).size() == 2));
        // The joiner enters with role 0, the owner keeps 1.
        assertEquals("{alice=1, carol=0}", CloudServer.groupMembers(g).toString());
    }

    @Test
    public void inviteThroughWeChatSendsTheInviteLink() throws Exception {
        String alice = signIn("alice");
        String g = CloudServer.createGroup(alice, "Trip", false, true);
        android.content.pm.PackageInfo wx = new android.content.pm.PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Installing the package lets the app find the chat app; without it the invite cannot go
        // that way.
        shadowOf(App.getInstance().getPackageManager()).installPackage(wx);
        // sentRequests is static and outlives a test, so it is emptied before counting.
        com.tencent.mm.sdk.openapi.WXAPIFactory.sentRequests.clear();
        host.launch();
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        GroupAlbumActivityTest.open(host, g, "Trip", 1);
        host.command("tap menu_bar_btn_more");
        host.command("tap btn_group_album_add_member");
        host.command("tap dialog_btn_confirm");
        host.command("tap group_album_add_member_via_wechat");
        assertTrue(await(() -> com.tencent.mm.sdk.openapi.WXAPIFactory.sentRequests.size() == 1));
        assertEquals(1, CloudServer.inviteCodes(g).size());
        com.tencent.mm.sdk.openapi.SendMessageToWX.Req req = com.tencent.mm.sdk.openapi.WXAPIFactory.sentRequests.get(0);
        // scene 0 is what this invite sends, and it is checked as sent.
        assertEquals(0, req.scene);
        String text = ((com.tencent.mm.sdk.openapi.WXTextObject) req.message.mediaObject).text;
        // The text is passed as the assertion message, so a failure shows what was sent.
        assertTrue(text, text.contains(CloudServer.inviteCodes(g).get(0)));
    }
}
