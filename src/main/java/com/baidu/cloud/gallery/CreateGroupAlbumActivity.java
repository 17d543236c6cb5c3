/*
 * Lets the user name a new group album and set whether members may invite others and upload
 * photos, then asks the server to create it. Tapping the finish item in the action bar disables it
 * and runs _createAlbum. That method rejects an empty or overlong name locally before sending
 * CreateGroupAlbumReq. A successful reply opens GroupAlbumActivity with the returned album, filled
 * in from the two switch flags, and then closes this screen. Every error goes through showMsg,
 * which reuses one dialog until onDestroy dismisses it.
 */
package com.baidu.cloud.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.CreateGroupAlbumReq;
import com.baidu.cloud.gallery.network.resq.CreateGroupAlbumResponse;
import com.baidu.cloud.gallery.ui.dialog.AlertDialogWithSingleButton;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.widget.MySwitch;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateGroupAlbumActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CreateGroupAlbumActivity";
    private EditText mCreateEdt;
    private MySwitch mAllowInvite;
    private MySwitch mAllowUpload;
    /**
     * These two flags mirror the switches and are updated by the listeners set in addListener.
     * They are sent with the request and copied into the album passed to the next screen, and both
     * start out true.
     */
    private boolean isAllowUpload = true;
    private boolean isAllowInvite = true;
    private TextView mFinishTv;
    private View actionMenuView;
    /**
     * Set to the submitted name only on success, so that goToNext can use it when the server
     * returns an album whose name is empty.
     */
    private String mGroupAlbumName = "";
    /**
     * Largest allowed name weight, where each character from U+4E00 to U+9FA5 weighs 2 and any
     * other character weighs 1.
     */
    private static final int DESC_MAX = 50;
    /**
     * A single error dialog reused by showMsg, created at the first error and dismissed in
     * onDestroy.
     */
    private AlertDialogWithSingleButton dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_group_album);
        // findView must run before addListener and before the action bar setup, because both use
        // the views it finds and inflates.
        findView();
        addListener();
        initData();
        setActionBarTitle(R.string.group_album_create_album_title);
        final ActionBar.LayoutParams param = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        // The inflated finish button is placed at the right end of the action bar as its custom
        // view.
        param.gravity = Gravity.RIGHT;
        getSupportActionBar().setCustomView(actionMenuView, param);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    private void initData() {
        getIntent();
    }

    @Override
    public void findView() {
        mCreateEdt = (EditText) findViewById(R.id.group_album_create_edt);
        mAllowInvite = (MySwitch) findViewById(R.id.group_album_allow_members_invite_switch);
        mAllowUpload = (MySwitch) findViewById(R.id.group_album_allow_members_upload_switch);
        actionMenuView = LayoutInflater.from(this).inflate(R.layout.menu_bar_group_ablum_create, null);
        mFinishTv = (TextView) actionMenuView.findViewById(R.id.menu_bar_btn_finish);
    }

    @Override
    public void addListener() {
        mFinishTv.setOnClickListener(this);
        mAllowInvite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               isAllowInvite = isChecked;
               if(!isAllowInvite) {
                   // An analytics event is recorded only when the option is switched off, not when
                   // it is switched on.
                   StatisticUtil.onEvent(getApplicationContext(), "创建群相册", "关闭允许成员发送邀请的次数");
               }
               LogUtils.d(TAG, "isAllowInvite="+isAllowInvite);
            }
        });
        mAllowUpload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAllowUpload = isChecked;
                if(!isAllowUpload) {
                    StatisticUtil.onEvent(getApplicationContext(), "创建群相册", "关闭允许成员上传照片的次数");
                }
                LogUtils.d(TAG, "isAllowUpload="+isAllowUpload);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_bar_btn_finish:
                // 完成创建，通知服务端，返回群相册信息，跳转群相册主页面
                mFinishTv.setEnabled(false);
                _createAlbum();
                break;

            default:
                break;
        }
    }
    
    private void _createAlbum() {
        if(mCreateEdt!=null) {
            final String data = mCreateEdt.getText().toString();
            // A name made only of whitespace counts as empty, but a name with real content is sent
            // untrimmed.
            if(data==null||"".equals(data.trim())) {
                showMsg(this, getString(R.string.group_album_create_text_no_null),"");
                mFinishTv.setEnabled(true);
            }else {
                // Weighs the name. For example, 20 CJK characters plus 11 others give 20*2 + 11 =
                // 51, which is over DESC_MAX and is rejected, while 25 CJK characters alone give
                // exactly 50 and pass.
                final int chinaNum = computerChina(data);
                final float sum = chinaNum * 2f + (data.length() - chinaNum) * 1f;
                final BigDecimal b = new BigDecimal(sum);
                if (b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue() > DESC_MAX) {
                    showMsg(this, getString(R.string.group_album_name_error_too_leg),"");
                    mFinishTv.setEnabled(true);
                    return;
                }
                // The raw text, not trimmed, is sent to the server together with the two switch
                // states.
                final CreateGroupAlbumReq req = new CreateGroupAlbumReq(data,isAllowUpload,isAllowInvite);
                req.execute(new HttpRequest.OnResponseListener() {
                    
                    @Override
                    public void onGetResponse(HttpResponse resp) {
                        // Enabled again before any branch runs, so the user can retry after any
                        // error.
                        mFinishTv.setEnabled(true);
                        // A null reply, or a reply of another type, is handled as a network
                        // failure in the final else.
                        if(resp!=null&&(resp instanceof CreateGroupAlbumResponse)) {
                            if(resp.error==0) {
                                StatisticUtil.onEvent(getApplicationContext(), "创建群相册", "创建成功点击完成的次数");
                                // Saved here because goToNext needs it as a fallback name.
                                mGroupAlbumName = data;
                                hideInputMethod();
                                final CreateGroupAlbumResponse re = (CreateGroupAlbumResponse) resp;
                                goToNext(re.getAlbumInfo());
                                // finish runs after startActivity, so this screen is removed once
                                // the album screen has been launched.
                                finish();
                            }else {
                                // Code 1000 shows the network error title with no description and
                                // returns early; every other code falls through to the chain
                                // below.
                                if(1000==resp.error) {
                                    LogUtils.d(TAG, "error="+resp.error+",errorMsg="+resp.errorMsg);
                                    showMsg(CreateGroupAlbumActivity.this, getString(R.string.network_error_title),"");
                                    return ;
                                }
                                LogUtils.d(TAG, "error="+resp.error+",errorMsg="+resp.errorMsg);
                                if(resp.error==907) {
                                    //群相册已满
                                    showMsg(CreateGroupAlbumActivity.this,getString(R.string.group_album_create_error_full),"");
                                }else if(resp.error==106) {
                                    // Name_forbidden
                                    showMsg(CreateGroupAlbumActivity.this, getString(R.string.group_album_create_name_forbidden), "");
                                }else if(resp.error==904) {
                                    // Name_too_long
                                    showMsg(CreateGroupAlbumActivity.this, getString(R.string.group_album_name_too_length),"");
                                }else if(resp.error==909
                                        ||resp.error==917) {
                                    showMsg(CreateGroupAlbumActivity.this,getString(R.string.group_album_create_error_full),"");                                    
                                }else {
                                    // Any code not matched above shows the server's own message as
                                    // the dialog title.
                                    showMsg(CreateGroupAlbumActivity.this, resp.errorMsg,"");
                                }
                            }

                        }else {
                            showMsg(CreateGroupAlbumActivity.this, getString(R.string.network_error_title), getString(R.string.network_error));
                        }
                    }
                });
            }

        }
    }
    
    /**
     * Counts characters in the CJK range U+4E00 to U+9FA5 by adding up the length of each run the
     * regex finds. For example, "ab中文c字" has the runs "中文" and "字", which gives 3; an empty string
     * gives 0.
     */
    public int computerChina(String strParameter) {
        int fulStr = 0;
        String regEx = "[\\u4e00-\\u9fa5]+";
        final Pattern p = Pattern.compile(regEx);
        final Matcher m = p.matcher(strParameter);
        while (m.find()) {
            final int len = m.group(0).length();
            fulStr += len;
        }
        return fulStr;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    private void goToNext(AlbumObj albumInfo) {
        final Intent intent = new Intent(this, GroupAlbumActivity.class);
        final Bundle bundle = new Bundle();
        // Falls back to the name the user typed when the server's album has no name.
        if(TextUtils.isEmpty(albumInfo.name)) {
            albumInfo.name = mGroupAlbumName;
        }
        albumInfo.isAllowInvite = isAllowInvite?1:0;
        albumInfo.isAllowUpload = isAllowUpload?1:0;
        // The creator's own invite and upload flags are set to 1 regardless of the switches.
        albumInfo.isSelfAllowInvite = 1;
        albumInfo.isSelfAllowUpload = 1;
        albumInfo.identity = 2;
        // The album goes into a bundle under "gallery", and that bundle is passed as the extra
        // "gallery_bundle", with "isCreate" set to true.
        bundle.putSerializable("gallery", albumInfo);
        intent.putExtra("gallery_bundle", bundle);
        intent.putExtra("isCreate", true);
        startActivity(intent);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Hides the keyboard before the home button backs out of the screen.
                hideInputMethod();
                onBackPressed();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    
    private void hideInputMethod() {
        final InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's state, and it is called only while the input
        // method manager reports that it is active.
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so that the dialog does not outlive the activity's window.
        if(dialog!=null) {
            dialog.dismiss();
            dialog = null;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        StatisticUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticUtil.onPause(this);
    }


    private void showMsg(Context context,String title,String desc) {
        // The answer may come after the user has left this screen.
        if (isFinishing()) {
            return;
        }
        // The first call creates the dialog with the given context. Later calls only replace its
        // title and description, so their context argument is not used.
        if(dialog==null) {
           dialog = new AlertDialogWithSingleButton(context, title, desc, new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Calls hide rather than dismiss, which keeps the dialog so the next showMsg
                   // can reuse it.
                   if(dialog!=null) dialog.hide();
               }
            });
        }else {
            dialog.setTiltle(title);
            dialog.setDesc(desc);
        }
        dialog.show();
    }
}
