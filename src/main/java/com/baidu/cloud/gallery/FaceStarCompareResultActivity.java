/*
 * Shows the result of matching a user's photo against a star's photo, received as a serialized
 * FaceStarCompare, and lets the user share it or join a ranking. Both photos load on background
 * threads. Joining the ranking needs a valid login; then a worker thread composes a side-by-side
 * image and uploads it. On success it stores the returned PicInfo and switches the screen to its
 * ranked state by setting isDone. Sharing composes a separate template image on disk and hands it
 * to WeChat, TiebaSharePreview or SendMsgActivity, depending on mCategory. isDone also changes the
 * share texts, the composed image and the action-bar button.
 */
package com.baidu.cloud.gallery;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.motu.share.QWeibo;
import cn.garrilix.motu.share.SendMsgActivity;
import cn.garrilix.motu.share.Share;
import cn.garrilix.motu.share.Sina;
import cn.garrilix.motu.share.WeChat;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.FaceStarCompare;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.upload.FaceStarUploadUnit;
import com.baidu.cloud.gallery.util.BaiduPhoneHelper;
import com.baidu.cloud.gallery.util.BitmapUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.sapi2.ui.LoginActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * Acts as its own click listener for every action view and as the login listener for the Sina and
 * QWeibo helpers, so their login results come back to onLoginFinish.
 */
public class FaceStarCompareResultActivity extends BaseActivity implements View.OnClickListener, Share.OnLoginListener {

    private TextView mTvValue, mTvUserName, mTvStarName, mLabelSimilarity;
    private ImageView mIvUser, mIvStar;
    private View mBtnAction_ShareSina, mBtnAction_ShareTieba, mBtnAction_invite, mBtnAction_ViewRank, mBtnAction_ShareQweibo, mBtnAction_ShareWechat, mActionPre, mActionAfter;
    /**
     * Comparison data from the launching intent; most methods use it without a null check, so the
     * "compare" extra must be present.
     */
    private FaceStarCompare faceStarCompare;

    private Share mSinaShare;
    private Share mQweibo;
    private WeChat mWeChat;
    /**
     * View id of the share target chosen last (Sina, QWeibo or WeChat row); gotoShare switches on
     * it. It starts at 0, which gotoShare sends down its default branch with the Sina icon.
     */
    private int mCategory;
    private final String TAG = FaceStarCompareResultActivity.class.getSimpleName();
    private final int MENU_ITEM_DONE = 100;
    private final int MENU_ITEM_ANOTHER = 101;

    private ProgressDialog mProgressDialog;
    /**
     * True when the intent says the photo came from the camera; then the action-bar button and
     * MENU_ITEM_ANOTHER return RESULT_OK with is_camera set, and the home button closes only this
     * screen.
     */
    private boolean mIsFromCamera;
    /**
     * Becomes true in showPKActionAfter once the ranking upload succeeds and is never reset; it
     * selects rank wording in share texts, the composed share image and the action-bar button.
     */
    private boolean isDone = false;
    /**
     * PicInfo returned by a successful upload; once set, PK taps skip uploading again, and
     * onShareTieba does nothing while it is null.
     */
    private PicInfo mSharePicInfo;
    /**
     * Set only when onPk starts the plain LoginActivity, so that onResume resumes the PK flow once
     * after returning.
     */
    private boolean isGoToLogin = false;
    /**
     * Posts UI work from the upload thread and callbacks, and defers invalidateOptionsMenu.
     */
    private Handler mHandler = new Handler();
    /**
     * Search template whose placeholder text equals REPLACE_WORK; onStarClickBaike swaps in the
     * URL-encoded star name.
     */
    private String baike_url = "http://wapbaike.baidu.com/search?word=keyword&from=img_pic&ext=img_pic";
    private final String REPLACE_WORK = "keyword";
    private boolean isFromExter = false;
    /**
     * -1 when the extra is absent; 1 and 2 choose which statistics category gotoShare records for
     * shares started from an external caller.
     */
    private int fromExterType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_star_compare_result);
        // Posted through mHandler, so the menu rebuild runs after onCreate returns and after the
        // views below exist.
        postInvalidateOptionsMenu();

        faceStarCompare = (FaceStarCompare) getIntent().getSerializableExtra("compare");
        mIsFromCamera = getIntent().getBooleanExtra("from_camera", false);
        isFromExter = getIntent().getBooleanExtra("isFromExter", false);
        fromExterType = getIntent().getIntExtra("fromExterType",-1);
        // Order matters: findView must run before addListener and initData, which use the views it
        // looks up.
        findView();
        addListener();
        initData();

    }

    @Override
    protected void onResume() {
        // Only the LoginActivity path sets isGoToLogin. Returning with a non-empty bduss continues
        // the PK flow, uploading first unless an earlier upload already produced mSharePicInfo. An
        // empty bduss does nothing.
        if (isGoToLogin) {
            String bduss = UserInfo.getBduss(this);
            if (!TextUtils.isEmpty(bduss)) {
                // Refreshes the app's login state when the token flag is still invalid.
                if (!NetworkHolder.token_valid) {
                    ((App) getApplicationContext()).initLogin();
                }
                if (mSharePicInfo == null) {
                    showProgressDialog(R.string.wait);
                    new Thread(new uploadAction()).start();
                } else {
                    showPKActionAfter();
                }
            }
        }
        // Cleared on every resume, so the continuation runs at most once per login visit.
        isGoToLogin = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The share helpers are created lazily on first use, so each may still be null here.
        if (mSinaShare != null) {
            mSinaShare.release();
        }
        if (mQweibo != null) {
            mQweibo.release();
        }
        if (mWeChat != null) {
            mWeChat.release();
        }
    }

    /**
     * Runs uploadCompareResult on a worker thread and also receives its outcome; onCompleted may
     * arrive off the UI thread, so every view change goes through mHandler.
     */
    public class uploadAction implements Runnable, FaceStarUploadUnit.OnGetPicInfoListener {

        @Override
        public void run() {
            uploadCompareResult(this);
        }

        @Override
        public void onCompleted(final int result, PicInfo p) {

            // The dialog is hidden for every result code before the outcome is handled.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    hideProgressDialog();
                }
            });

            // 4: upload succeeded, 7: upload failed
            if (result == 4) {
                onUploadFinish(p);
            } else {
                // Codes other than 7 and FaceManager.SPACE_NOT_ENOUGH end without a message,
                // leaving the screen in its pre-PK state.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (result == 7) {
                            ToastUtils.show(R.string.upload_star_result_fail);
                        } else if (result == FaceManager.SPACE_NOT_ENOUGH) {
                            ToastUtils.show(R.string.space_is_full);
                        }
                    }
                });
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added here; the menu is cleared and a right-aligned custom action-bar
        // button is used instead. It is rebuilt from the current isDone each time
        // postInvalidateOptionsMenu runs.
        menu.clear();
        showActionBar(isDone);
        return super.onCreateOptionsMenu(menu);
    }

    private void showActionBar(final boolean uploadDone) {
        // The custom view is inflated and attached once; later calls reuse it and only restyle the
        // button and replace its click listener.
        View view = getSupportActionBar().getCustomView();
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.btn_actionbar_custom, null, false);
            ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            getSupportActionBar().setCustomView(view, param);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
        Button btn = (Button) view.findViewById(R.id.btn_common_blue);
        // Gray background before the PK upload, the normal selector after it.
        if (!uploadDone) {
            btn.setBackgroundResource(R.drawable.btn_gray);
        } else {
            btn.setBackgroundResource(R.drawable.btn_selector);
        }
        btn.setPadding(20, 8, 20, 8);
        // The listener captures uploadDone from this call, so it is replaced on every rebuild to
        // follow isDone.
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: before upload from the camera, the button returns RESULT_OK with
                // is_camera=true and closes only this screen. Before upload from the gallery, it
                // also closes SelectPicsOfGalleryActivity. After upload it also closes
                // SelectTwoTypeAlbumsActivity and FaceRecognitionEntryActivity, when
                // ActivityHashMap still holds them.
                if (!uploadDone && mIsFromCamera) {
                    Intent i = new Intent();
                    i.putExtra("is_camera", true);
                    setResult(RESULT_OK, i);
                } else {
                    ActivityHashMap ah = ActivityHashMap.getInstance();
                    if (ah.get(SelectPicsOfGalleryActivity.class) != null) {
                        ah.get(SelectPicsOfGalleryActivity.class).finish();
                    }
                    if (uploadDone) {
                        if (ah.get(SelectTwoTypeAlbumsActivity.class) != null) {
                            ah.get(SelectTwoTypeAlbumsActivity.class).finish();
                        }
                        if (ah.get(FaceRecognitionEntryActivity.class) != null) {
                            ah.get(FaceRecognitionEntryActivity.class).finish();
                        }
                    }
                }

                finish();
            }
        });
        btn.setText(getString(uploadDone ? R.string.done : R.string.another_photo_try));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // From the gallery, home also closes both picker screens; from the camera it closes
            // only this screen and sets no result.
            if (!mIsFromCamera) {
                ActivityHashMap ah = ActivityHashMap.getInstance();
                if (ah.get(SelectTwoTypeAlbumsActivity.class) != null) {
                    ah.get(SelectTwoTypeAlbumsActivity.class).finish();
                }
                if (ah.get(SelectPicsOfGalleryActivity.class) != null) {
                    ah.get(SelectPicsOfGalleryActivity.class).finish();
                }
            }
            finish();
            break;
        case MENU_ITEM_DONE:
            finish();
            break;
        case MENU_ITEM_ANOTHER:
            // Same as the action-bar button before upload: a camera caller gets RESULT_OK with
            // is_camera set.
            if (mIsFromCamera) {
                Intent i = new Intent();
                i.putExtra("is_camera", true);
                setResult(RESULT_OK, i);
            }
            finish();
            StatisticUtil.onEvent(this, "明星脸", "换张试试点击");
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void findView() {
        super.findView();
        // Each id below must exist in the layout, since addListener and initData use these views
        // without null checks.
        mTvValue = (TextView) findViewById(R.id.tv_similarity_value);
        mTvUserName = (TextView) findViewById(R.id.tv_username);
        mTvStarName = (TextView) findViewById(R.id.tv_starname);
        mLabelSimilarity = (TextView) findViewById(R.id.label_similarity);
        mIvUser = (ImageView) findViewById(R.id.iv_user);
        mIvStar = (ImageView) findViewById(R.id.iv_star);
        mBtnAction_ShareSina = findViewById(R.id.ll_action_share_sina);
        mBtnAction_invite = findViewById(R.id.tv_action_invite);
        mBtnAction_ShareTieba = findViewById(R.id.tv_action_share_tieba);
        mBtnAction_ViewRank = findViewById(R.id.tv_action_view_rank);

        mBtnAction_ShareQweibo = findViewById(R.id.ll_action_share_qweibo);
        mBtnAction_ShareWechat = findViewById(R.id.ll_action_share__wechat);

        mActionPre = findViewById(R.id.lr_action_pre);
        mActionAfter = findViewById(R.id.lr_action_after);
    }

    @Override
    public void addListener() {
        super.addListener();
        mBtnAction_ShareSina.setOnClickListener(this);
        mBtnAction_invite.setOnClickListener(this);
        mBtnAction_ShareTieba.setOnClickListener(this);
        mBtnAction_ViewRank.setOnClickListener(this);
        // The PK view is not kept in a field; onClick matches it by R.id.tv_action_pk.
        findViewById(R.id.tv_action_pk).setOnClickListener(this);
        // Tapping the star photo opens a search for the star through onStarClickBaike.
        mIvStar.setOnClickListener(this);
        mBtnAction_ShareQweibo.setOnClickListener(this);
        mBtnAction_ShareWechat.setOnClickListener(this);
    }

    private void initData() {
        getSupportActionBar().setTitle(R.string.similarity_value);
        // The similarity string is shown as supplied, without reformatting.
        mTvValue.setText(faceStarCompare.getSimilarity());
        // Each photo loads on its own thread and appears whenever it finishes; an empty URL leaves
        // that image view as laid out.
        if (!TextUtils.isEmpty(faceStarCompare.getUserPicurl()))
            new LoadBitmapThread(true, faceStarCompare.getUserPicurl()).start();

        if (!TextUtils.isEmpty(faceStarCompare.getStarPicUrl()))
            new LoadBitmapThread(false, faceStarCompare.getStarPicUrl()).start();

        // A star count of 0 means no match. The error label replaces the similarity caption, the
        // value is hidden and the star name stays unset.
        if (faceStarCompare.getStarNum() == 0) {
            mLabelSimilarity.setText(faceStarCompare.getError_label());
            mTvValue.setVisibility(View.GONE);
        } else {
            mTvStarName.setText(faceStarCompare.getStarName());
        }
    }

    /**
     * Fetches one photo off the UI thread through faceStarCompare.getBitmap and posts it into the
     * user or star image view.
     */
    class LoadBitmapThread extends Thread {
        public boolean mIsUser;
        public String mUrl;

        public LoadBitmapThread(boolean isUser, String url) {
            mIsUser = isUser;
            mUrl = url;
        }

        @Override
        public void run() {
            try {
                // The third argument is true for the star photo and false for the user photo; any
                // exception leaves the view unchanged.
                final Bitmap bm = faceStarCompare.getBitmap(FaceStarCompareResultActivity.this, mUrl, !mIsUser);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A null bitmap leaves the view's current image in place.
                        if (bm != null) {
                            if (mIsUser) {
                                mIvUser.setImageBitmap(bm);
                            } else {
                                mIvStar.setImageBitmap(bm);
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }

        }

    }

    /**
     * Formats a numeric string as a percentage with two decimals: "12.3456" gives "12.35%" and
     * "0.5" gives "0.50%". Unparsable or null input returns "".
     */
    private String getSpecDecimal(String similarity) {
        String value = "";
        try {
            float f = Float.parseFloat(similarity);
            DecimalFormat format = new DecimalFormat("##0.00");
            value = format.format(f) + "%";
        } catch (Exception e) {
        }
        return value;
    }

    @Override
    public void onClick(View v) {

        // Every click is refused with an error toast while either photo URL is missing, including
        // taps on the star photo.
        if (TextUtils.isEmpty(faceStarCompare.getStarPicUrl()) || TextUtils.isEmpty(faceStarCompare.getUserPicurl())) {
            ToastUtils.show(getString(R.string.unknown_error));
            return;
        }

        // Branches compare view ids, and the first match wins.
        if (v.getId() == mBtnAction_invite.getId()) {
            onInvite();
        } else if (v.getId() == mBtnAction_ShareSina.getId()) {
            // mCategory is set before the share call because a login that finishes later still
            // ends in gotoShare, which reads it.
            mCategory = R.id.ll_action_share_sina;
            onShareSina();
        } else if (v.getId() == mBtnAction_ShareTieba.getId()) {
            onShareTieba();
        } else if (v.getId() == mBtnAction_ViewRank.getId()) {
            onViewRank();
        } else if (v.getId() == R.id.tv_action_pk) {
            onPk();
        } else if (v.getId() == mIvStar.getId()) {
            try {
                onStarClickBaike();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.ll_action_share_qweibo) {
            mCategory = R.id.ll_action_share_qweibo;
            onShareQweibo();
            StatisticUtil.onEvent(this, "明星脸", "分享至腾讯微博");
        } else if (v.getId() == R.id.ll_action_share__wechat) {
            mCategory = R.id.ll_action_share__wechat;
            // Created on the first WeChat tap and kept for gotoShare, whose WeChat branch relies
            // on it existing.
            if (mWeChat == null) {
                mWeChat = new WeChat(this);
            }
            // The style is refreshed on every tap, so installing WeChat while this screen is open
            // is picked up. WECHAT_REGISTER_ERROR does nothing beyond the statistics event.
            mWeChat.updateState();
            if (mWeChat.getStyle() == WeChat.WECHAT_INSTALL_ERROR) {
                ToastUtils.showToastLong(R.string.share_wechat_not_install);
            } else if (mWeChat.getStyle() != WeChat.WECHAT_REGISTER_ERROR) {
                onShareWeChat();
            }
            StatisticUtil.onEvent(this, "明星脸", "分享至微信好友");
        }

    }

    /**
     * Invite follows the same path as a Sina share but does not set mCategory, so gotoShare uses
     * the target chosen last, which is the Sina branch on a first tap.
     */
    private void onInvite() {
        if (mSinaShare == null) {
            mSinaShare = new Sina(this);
        }
        if (mSinaShare.isLoggedIn()) {
            gotoShare();
        } else {
            mSinaShare.setOnLoginListener(this);
            mSinaShare.login();
        }
        StatisticUtil.onEvent(this, "明星脸", "明星脸邀请好友投票");
    }

    private void onPk() {
        // With no matched star there is nothing to rank, so only a toast is shown.
        if (faceStarCompare.getStarNum() == 0) {
            ToastUtils.show(R.string.similarity_zeor_pk);
        } else {

            // Without a valid token the user logs in first. When BaiduPhoneHelper accepts the
            // device, its callback continues the flow directly; otherwise LoginActivity opens and
            // onResume continues it.
            if (!NetworkHolder.token_valid) {
                if (BaiduPhoneHelper.isBaiduPhone(getApplicationContext())) {
                    BaiduPhoneHelper.gotoLoginPage(FaceStarCompareResultActivity.this, new BaiduPhoneHelper.ILoginSuccessListener() {

                        @Override
                        public void onLoginSuccess() {
                            if (mSharePicInfo == null) {
                                showProgressDialog(R.string.wait);
                                new Thread(new uploadAction()).start();
                            } else {
                                showPKActionAfter();
                            }

                        }
                    });
                } else {
                    Intent intent = new Intent(FaceStarCompareResultActivity.this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                    isGoToLogin = true;
                }

            } else {

                // The upload happens once; after mSharePicInfo is set, later taps only switch the
                // view.
                if (mSharePicInfo == null) {
                    showProgressDialog(R.string.wait);
                    new Thread(new uploadAction()).start();
                } else {
                    showPKActionAfter();
                }
            }
            // Recorded for every PK attempt that passes the star check, whether or not login or
            // upload succeeds.
            StatisticUtil.onEvent(this, "明星脸", "明星脸参与PK查看排名");
        }
    }

    /**
     * Switches the screen to its ranked state. It swaps the action rows, shows the rank in place
     * of the similarity, retitles the bar, and sets isDone so the rebuilt menu shows the done
     * button.
     */
    private void showPKActionAfter() {
        mActionPre.setVisibility(View.GONE);
        mActionAfter.setVisibility(View.VISIBLE);
        mTvValue.setText(getString(R.string.rank_value, faceStarCompare.getStarRank()));
        mLabelSimilarity.setText(getString(R.string.rank));

        getSupportActionBar().setTitle(R.string.my_rank);

        isDone = true;
        postInvalidateOptionsMenu();
    }

    private void onShareTieba() {
        // Needs an uploaded image, since the image and share URLs come from mSharePicInfo; before
        // PK the tap does nothing.
        if (mSharePicInfo != null) {
            String ti, openType, imageurl, un, fn, id, url, xcurl, imageScales;
            openType = "sharexc";
            ti = getString(R.string.share_face_star_photo_with_you);
            fn = getString(R.string.star_face);
            imageurl = mSharePicInfo.url_large;
            imageScales = mSharePicInfo.picScale;
            xcurl = mSharePicInfo.shareUrl;
            un = UserInfo.getUsername(this);
            id = UserInfo.getCrypedUid(this);
            // Without an encrypted uid only a network-error toast is shown.
            if (id == null) {
                ToastUtils.show(R.string.network_error);
            } else {
                url = "http://wapp.baidu.com/f/q/share";// 贴吧分享服务器链接
                // All parameters travel as strings in one Bundle under the "bundle" extra of the
                // intent for TiebaSharePreview.
                Bundle b = new Bundle();
                b.putString("ti", ti);
                b.putString("openType", openType);
                b.putString("fn", fn);
                b.putString("imageurl", imageurl);
                b.putString("un", un);
                b.putString("id", id);
                b.putString("url", url);
                b.putString("xcurl", xcurl);
                b.putString("imageScales", imageScales);
                Intent i = new Intent(this, TiebaSharePreview.class);
                i.putExtra("bundle", b);
                startActivity(i);
                StatisticUtil.onEvent(this, "明星脸", "明星脸分享至贴吧");
            }
        }

    }

    /**
     * Logs in through Sina first if needed; onLoginFinish then calls gotoShare on success.
     */
    private void onShareSina() {
        if (mSinaShare == null) {
            mSinaShare = new Sina(this);
        }
        if (mSinaShare.isLoggedIn()) {
            gotoShare();
        } else {
            mSinaShare.setOnLoginListener(this);
            mSinaShare.login();
        }
        StatisticUtil.onEvent(this, "明星脸", "明星脸分享新浪微博");
    }

    /**
     * Same flow as onShareSina but for QWeibo; its statistics event is recorded in onClick
     * instead.
     */
    private void onShareQweibo() {
        if (mQweibo == null) {
            mQweibo = new QWeibo(this);
        }
        if (mQweibo.isLoggedIn()) {
            gotoShare();
        } else {
            mQweibo.setOnLoginListener(this);
            mQweibo.login();
        }
    }

    private void onShareWeChat() {
        gotoShare();
    }

    /**
     * Opens the full ranking page in a viewer. If no activity handles it, the exception is caught
     * and the tap shows nothing, while the event is still recorded.
     */
    private void onViewRank() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://gallery.example/mingxinglian/#wall"));
        try {
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StatisticUtil.onEvent(this, "明星脸", "明星脸查看完整榜单");
    }

    /**
     * Opens only when a star was matched. The star name is URL-encoded as UTF-8 before going into
     * the template, so spaces become "+".
     */
    private void onStarClickBaike() throws UnsupportedEncodingException {
        if (faceStarCompare != null && faceStarCompare.getStarNum() != 0) {

            String starName = URLEncoder.encode(faceStarCompare.getStarName(), "UTF-8");

            baike_url = baike_url.replace(REPLACE_WORK, starName);

            Intent i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse(baike_url));
            startActivity(i);

            StatisticUtil.onEvent(this, "明星脸", "明星脸百科点击");
        }
    }

    @Override
    public void onLoginFinish(int rst) {
        switch (rst) {
        case Share.OTHER_ERROR:
            ToastUtils.show(getString(R.string.share_other_error_toast));
            break;
        case Share.SUCCESSED:
            ToastUtils.show(getString(R.string.share_success_toast));
            gotoShare();
            break;
        case Share.NETWORK_ERROR:
            ToastUtils.show(getString(R.string.share_network_error_toast));
            break;
        case Share.AUTH_ERROR:
            ToastUtils.show(getString(R.string.share_auth_error_toast));
            break;
        default:
            ToastUtils.show(getString(R.string.share_other_error_toast));
            break;
        }
    }

    public void gotoShare() {
        // The share image is rebuilt each time so it matches the current isDone state; if building
        // fails, the old file is deleted and the exists check below skips sharing.
        createSharePic();
        File f = new File(Directories.getFaceStarLocalSharePath());
        Uri uri = Uri.fromFile(f);
        // With no file, nothing happens and no message is shown.
        if (f.exists()) {
            switch (mCategory) {
            case R.id.ll_action_share__wechat:
                if(isFromExter){
                    if (fromExterType == 1) {
                        StatisticUtil.onEvent(this, "查看系统调用", "分享微信");
                    } else if (fromExterType == 2) {
                        StatisticUtil.onEvent(this, "分享系统调用", "分享微信");
                    }
                }
                mWeChat.ShareBitmap(uri, false);
                break;
            default:
                // Sina and QWeibo both go through SendMsgActivity; categoryId carries the platform
                // icon resource and the data URI carries the image.
                Intent i = new Intent(this, SendMsgActivity.class);
                if (mCategory == R.id.ll_action_share_qweibo) {
                    if(isFromExter){
                        if (fromExterType == 1) {
                            StatisticUtil.onEvent(this, "查看系统调用", "分享腾讯微博");
                        } else if (fromExterType == 2) {
                            StatisticUtil.onEvent(this, "分享系统调用", "分享腾讯微博");
                        }
                    }
                    i.putExtra("categoryId", R.drawable.share_ic_qweibo);
                } else {
                    if(isFromExter){
                        if (fromExterType == 1) {
                            StatisticUtil.onEvent(this, "查看系统调用", "分享新浪微博");
                        } else if (fromExterType == 2) {
                            StatisticUtil.onEvent(this, "分享系统调用", "分享新浪微博");
                        }
                    }
                    i.putExtra("categoryId", R.drawable.share_ic_sina);
                }
                i.setData(uri);
                String shareText;
                // Before PK the text states the star name and similarity, or a fixed text when no
                // star matched. After PK it states the rank with a link built from the encrypted
                // uid.
                if (!isDone) {
                    if (faceStarCompare.getStarNum() == 0) {
                        shareText = getString(R.string.similarity_zeor_sina_text);
                    } else {
                        shareText = getString(R.string.face_star_share_sina_similarity, faceStarCompare.getStarName(), faceStarCompare.getSimilarity());
                    }

                    i.putExtra(Intent.EXTRA_TEXT, shareText);
                } else {
                    String url = "http://gallery.example/mingxinglian/list/" + UserInfo.getCrypedUid(this);
                    shareText = getString(R.string.face_star_share_sina_vote, faceStarCompare.getStarName(), faceStarCompare.getStarRank(), url);
                    i.putExtra(Intent.EXTRA_TEXT, shareText);
                }
                startActivity(i);
                break;
            }
        }
    }

    public void createSharePic() {
        // Uses the locally cached copies of both photos; the caption under the user's photo is a
        // fixed string.
        String userPath = faceStarCompare.getUserUrlCachePath();
        String starPath = faceStarCompare.getStarUrlCachePath();
        String userName = "我的照片";
        String sharePath = createTemplateBitmap(userPath, starPath, userName, TextUtils.isEmpty(faceStarCompare.getStarName()) ? "" : faceStarCompare.getStarName());
        // An empty path means a photo could not be decoded, so any earlier share image is removed
        // rather than shared.
        if (TextUtils.isEmpty(sharePath)) {
            File f = new File(Directories.getFaceStarLocalSharePath());
            if (f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * Composes a 500x600 share card: label and value at the top, both photos side by side in a
     * gray frame, an icon centred between them and names underneath. It saves the card to the
     * share path and returns that path, or null when either photo fails to decode.
     */
    public String createTemplateBitmap(String path_user, String path_star, String user_name, String star_name) {
        int destW = 500;
        int destH = 600;
        int marginLeft = 14;
        int marginTop = 164;
        int padw1 = 240;
        int padh1 = 320;
        int padw2 = 240;
        int padh2 = 320;
        int marginRight = 252;
        String content_value, label;

        // After PK the value is the rank; before it, the raw similarity string.
        if (isDone) {
            content_value = getString(R.string.ranked, faceStarCompare.getStarRank());
        } else {
            content_value = faceStarCompare.getSimilarity();
        }
        if (isDone) {
            label = getString(R.string.my_rank);
        } else {
            // With no match the label is the error text, and the value is not drawn at all; see
            // the star-count check below.
            if (faceStarCompare.getStarNum() == 0) {
                label = faceStarCompare.getError_label();
            } else {
                label = getString(R.string.similarity_value_with_star);
            }

        }
        String path = null;
        Bitmap source1 = BitmapFactory.decodeFile(path_user);
        Bitmap source2 = BitmapFactory.decodeFile(path_star);
        if (source1 != null && source2 != null) {
            // Both photos are scaled to 240x320 first, matching the source rectangles used when
            // drawing; the last argument differs for user and star.
            source1 = faceStarCompare.getScaleBitmap(this, source1, 240, 320, false);
            source2 = faceStarCompare.getScaleBitmap(this, source2, 240, 320, true);
            Bitmap newBitmap = Bitmap.createBitmap(destW, destH, Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(newBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            // This gray is seen only through drawRect; for the bitmaps only the paint's filtering
            // and dithering matter.
            paint.setColor(Color.argb(0xff, 0xc1, 0xc1, 0xc1));

            // 画背景
            Drawable bg = getResources().getDrawable(R.drawable.ic_launcher);
            // Drawn unscaled at the origin, beneath everything drawn after it.
            c.drawBitmap(((BitmapDrawable) bg).getBitmap(), 0, 0, paint);

            Paint text_paint = new Paint();
            text_paint.setAntiAlias(true);
            text_paint.setFilterBitmap(true);
            text_paint.setDither(true);
            text_paint.setTextSize(36f);
            text_paint.setColor(Color.argb(0xff, 0xc1, 0xc1, 0xc1));
            // Baselines: the label at (30,70) in 36px gray, the names at y=538 below the frame,
            // the user's at x=70 and the star's at x=340.
            c.drawText(label, 30, 70, text_paint);

            text_paint.setTextSize(24f);
            c.drawText(user_name, 70, 538, text_paint);
            c.drawText(star_name, 340, 538, text_paint);

            // add red text
            text_paint.setColor(Color.argb(0xff, 0xe3, 0x14, 0x5b));
            text_paint.setTextSize(48f);
            Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            text_paint.setTypeface(font);
            if (faceStarCompare.getStarNum() != 0) {
                // The value is drawn in bold 48px red at (280,75), to the right of the label.
                c.drawText(content_value, 280, 75, text_paint);
            }
            // 划灰底矩形
            Rect r = new Rect(10, 160, 490, 488);
            // The frame (10,160)-(490,488) sits 4px outside the photos, which span y 164 to 484.
            c.drawRect(r, paint);
            // 绘制左图
            Rect srcRect = new Rect(0, 0, padw1, padh1);
            // The left photo's 240x320 source is drawn into (14,164)-(248,484), 234 wide, so it is
            // squeezed slightly in width. The right uses (252,164)-(486,484), leaving a 4px gap.
            Rect distRect = new Rect(marginLeft, marginTop, 248, marginTop + padh1);
            c.drawBitmap(source1, srcRect, distRect, paint);
            srcRect = new Rect(0, 0, padw2, padh2);
            distRect = new Rect(marginRight, marginTop, 486, marginTop + padh2);
            c.drawBitmap(source2, srcRect, distRect, paint);

            // 绘制PK
            BitmapDrawable dbm = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);
            Bitmap pk = dbm.getBitmap();
            padw1 = pk.getWidth();
            padh1 = pk.getHeight();
            // Centres the icon on (254,320); a 72x72 icon, for example, is drawn at (218,284),
            // over the middle of the gap.
            c.drawBitmap(pk, 254 - padw1 / 2, 320 - padh1 / 2, paint);
            path = Directories.getFaceStarLocalSharePath();
            BitmapUtils.saveBitmap(newBitmap, path);
        }
        return path;
    }

    /**
     * Composes the 480x320 image uploaded for the ranking: a gray background with both photos side
     * by side, saved to the upload path. Returns null when either photo fails to decode.
     */
    public String createUploadBitmap(String path_user, String path_star) {
        int destW = 480;
        int destH = 320;
        int padw1 = 240;
        int padh1 = 320;
        int padw2 = 240;
        int padh2 = 320;
        int padvalue = 4;
        int marginRight = 242;
        String path = null;
        Bitmap source1 = BitmapFactory.decodeFile(path_user);
        Bitmap source2 = BitmapFactory.decodeFile(path_star);
        if (source1 != null && source2 != null) {
            source1 = faceStarCompare.getScaleBitmap(this, source1, 240, 320, false);
            source2 = faceStarCompare.getScaleBitmap(this, source2, 240, 320, true);
            Bitmap newBitmap = Bitmap.createBitmap(destW, destH, Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(newBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            paint.setColor(Color.argb(0xff, 0xb6, 0xb6, 0xb6));

            // 划背景矩形
            Rect r = new Rect(0, 0, destW, destH);
            c.drawRect(r, paint);
            // 绘制左图
            Rect srcRect = new Rect(0, 0, padw1, padh1);
            // Left photo into (4,4)-(238,316), which is 234x312 from a 240x320 source. The right
            // goes into (242,4)-(476,316), leaving 4px borders and a 4px gap.
            Rect distRect = new Rect(padvalue, padvalue, 238, padh1 - padvalue);
            c.drawBitmap(source1, srcRect, distRect, paint);
            srcRect = new Rect(0, 0, padw2, padh2);
            distRect = new Rect(marginRight, padvalue, 476, padh2 - padvalue);
            c.drawBitmap(source2, srcRect, distRect, paint);

            path = Directories.getFaceStarLocalUploadPath();
            BitmapUtils.saveBitmap(newBitmap, path);
        }
        return path;
    }

    /**
     * Runs on the upload worker thread, so every UI change goes through mHandler; the listener
     * receives the upload outcome.
     */
    private void uploadCompareResult(FaceStarUploadUnit.OnGetPicInfoListener listener) {
        String bduss = UserInfo.getBduss(this);
        String filePath = createUploadBitmap(faceStarCompare.getUserUrlCachePath(), faceStarCompare.getStarUrlCachePath());
        // Composition failed: the dialog is hidden and a toast shown, and the screen stays open.
        if (TextUtils.isEmpty(filePath)) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    hideProgressDialog();
                    ToastUtils.show(R.string.unknown_error);
                }
            });
        } else {
            String albumId = UserInfo.getAlbumId(this);
            // Without an album id the upload does not start and this screen closes.
            if(TextUtils.isEmpty(albumId)){
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        hideProgressDialog();
                        ToastUtils.show(R.string.unknown_error);
                        finish();
                    }
                });
                return;
            }
            // The upload call also gets the star picture id, user photo id, similarity and star id
            // along with the composed image.
            FaceStarUploadUnit uploadUnit = new FaceStarUploadUnit(filePath, 1, albumId, bduss, this);
            uploadUnit.setOnGetPicInfoListener(listener);
            uploadUnit.uploadCompareResult(false, faceStarCompare.getStarPicId(), faceStarCompare.getUserPid(), faceStarCompare.getSimilarity(), faceStarCompare.getStarId());
        }

    }

    private void onUploadFinish(PicInfo p) {
        // Stored before the UI post, so a PK tap after this point skips uploading again.
        mSharePicInfo = p;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                showPKActionAfter();
            }
        });
    }

    private void showProgressDialog(int resId) {
        // A new dialog is made only when none is showing, so repeated calls do not stack dialogs;
        // a failure to show is ignored.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            try {
                mProgressDialog = ProgressDialog.show(FaceStarCompareResultActivity.this, null, getString(resId));
                // Cancelable, so the user can dismiss it while the upload thread keeps running.
                mProgressDialog.setCancelable(true);
            } catch (Exception e) {
            }
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            // The reference is kept after dismissal; showProgressDialog checks isShowing to decide
            // whether to make a new one.
            mProgressDialog.dismiss();
        }
    }

    private void postInvalidateOptionsMenu() {
        // Posted so it runs after the current message, for example after onCreate returns;
        // onCreateOptionsMenu then rebuilds the button from isDone.
        mHandler.post(new Runnable() {

            @Override
            @SuppressLint("NewApi")
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }

}
