/*
 * Lets a user invite others to a group album. A tap on the WeChat or SMS row asks the server for
 * an invite link for the album passed in the "gallery" extra. The link text then goes to WeChat
 * sharing or to an SMS compose chooser. init stores that album, and both invite paths later read
 * its id from it. Both paths build the same request and treat a null response or a non-zero error
 * as failure: they show the group-album error toast and send nothing.
 */
package com.baidu.cloud.gallery;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.garrilix.motu.share.WeChat;

import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.keylock.KeylockManager;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.GroupAlbumInviteGroupMemberReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumInviteGroupMemberResponse;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

public class GroupAlbumAddMemberActivity extends BaseActivity implements View.OnClickListener{

    private View mQQLayout;
    private View mWechatLayout;
    private View mSmsLayout;
    private AlbumObj mGroupAlbum;
    private WeChat mWeChat;
    private String shareText;
    
    private AlertDialog mAlertDialog;
    @Override
    public void findView() {
        // addListener relies on these two views being set, which is why onCreate calls findView
        // first.
        mSmsLayout = findViewById(R.id.group_album_add_member_via_sms);
        mWechatLayout = findViewById(R.id.group_album_add_member_via_wechat);
    }

    @Override
    public void addListener() {
        mSmsLayout.setOnClickListener(this);
        mWechatLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_add_member);
        findView();
        addListener();
        setActionBarTitle(R.string.group_album);
        init();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatisticUtil.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        StatisticUtil.onResume(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.group_album_add_member_via_wechat:
                //微信邀请
                sendGroupInviteViaWechat();
                break;
            case R.id.group_album_add_member_via_sms:
                //短信邀请
                sendGroupInviteViaSms();
                break;
        }
    }
    private void init() {
        getSupportActionBar().setTitle(R.string.group_album_invite_tilte);
        // The cast assumes the caller put an AlbumObj under "gallery". Both invite methods
        // dereference its albumId, so a missing extra only shows up when a row is tapped.
        mGroupAlbum = (AlbumObj)getIntent().getSerializableExtra("gallery");
    }
    
    private void sendGroupInviteViaWechat() {
        //获取邀请链接，并分享
        if(mWeChat == null)
            mWeChat = new WeChat(this);
        // State is refreshed on every tap before getStyle is read. WECHAT_INSTALL_ERROR shows the
        // not-installed toast and WECHAT_REGISTER_ERROR returns without a message. Any other style
        // goes on to request the link.
        mWeChat.updateState();
        if (mWeChat.getStyle() == WeChat.WECHAT_INSTALL_ERROR) {
            ToastUtils.showToastLong(R.string.share_wechat_not_install);
            return;
        }else if(mWeChat.getStyle() == WeChat.WECHAT_REGISTER_ERROR){
            return ;
        }
        // The request carries the album id and the value 10, and its result arrives later in the
        // listener.
        GroupAlbumInviteGroupMemberReq req = new GroupAlbumInviteGroupMemberReq(mGroupAlbum.albumId, 10);
        req.execute(new HttpRequest.OnResponseListener() {
            
            @Override
            public void onGetResponse(HttpResponse resp) {
                if(resp == null || resp.error !=0){
                    ToastUtils.showGroupAlbumError(resp);
                    return;
                }
                GroupAlbumInviteGroupMemberResponse response = (GroupAlbumInviteGroupMemberResponse) resp;
                // shareText is kept in a field so the Runnable posted below can read it.
                // runOnUiThread starts the WeChat share from the UI thread, whatever thread
                // delivers the response.
                shareText = getString(R.string.group_album_invite_member_link) + response.invite_url;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mWeChat.shareText(shareText);
                    }

                });
            }
        });
    }
    
    private void sendGroupInviteViaSms() {
        GroupAlbumInviteGroupMemberReq req = new GroupAlbumInviteGroupMemberReq(mGroupAlbum.albumId, 10);
        req.execute(new HttpRequest.OnResponseListener() {
            
            @Override
            public void onGetResponse(HttpResponse resp) {
                if(resp == null || resp.error !=0){
                    ToastUtils.showGroupAlbumError(resp);
                    return;
                }
                GroupAlbumInviteGroupMemberResponse response = (GroupAlbumInviteGroupMemberResponse) resp;
                // An "smsto:" URI with no recipient opens a compose screen where the user picks
                // recipients. The invite text goes in the "sms_body" extra.
                Uri smsToUri = Uri.parse("smsto:");  
                Intent i = new Intent(Intent.ACTION_SENDTO,  smsToUri);
                i.putExtra("sms_body", getString(R.string.group_album_invite_member_link)+response.invite_url);
                // Tells KeylockManager not to show its lock screen. This is set just before
                // another app comes to the front to compose the message.
                KeylockManager.getInstance(getApplicationContext()).setDoNotShowLockScreen(true);
                // The intent is handed to IntentResolverDialog rather than started directly.
                new IntentResolverDialog(GroupAlbumAddMemberActivity.this, i);
            }
        });
    }
    
}
