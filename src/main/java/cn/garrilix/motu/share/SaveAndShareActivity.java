/*
 * Shows a bottom-anchored sheet of share-channel buttons for one picture or a group, and sends
 * each tap through that channel's rules. onCreate reads the intent extras, initViews sets the
 * header views, and prepareShareChanels fills the static mShareList and inflates three buttons per
 * row. For network pictures, shareToChanel first runs a share request to get a link and fresh
 * picture data, then shareItem either fires a system intent (mail, SMS) or checks login and opens
 * SendMsgActivity. The TIEBA channel goes through shareToTieba and ShareTiebaItem instead. The
 * callbacks share mUri, mShareText, mTiebaSharePics, mShareRequest and mProgressDialog, and finish
 * releases the channels and clears the static list.
 */
package cn.garrilix.motu.share;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrilix.lib.file.ImageFile;

import com.baidu.cloud.gallery.IntentResolverDialog;
import com.baidu.cloud.gallery.PicDetailActivity;
import com.baidu.cloud.gallery.PicsOfGalleryActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.TiebaSharePreview;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.GetUserInfoReq;
import com.baidu.cloud.gallery.network.resq.GetUserInfoResponse;
import com.baidu.cloud.gallery.network.resq.SharePictureGroupReq;
import com.baidu.cloud.gallery.network.resq.SharePictureGroupResp;
import com.baidu.cloud.gallery.network.resq.SharePictureReq;
import com.baidu.cloud.gallery.network.resq.SharePictureResp;
import com.baidu.cloud.gallery.network.resq.SharePublicPictureReq;
import com.baidu.cloud.gallery.ui.dialog.TwoButtonWarningDialog;
import com.baidu.cloud.gallery.upload.UploadUnit;
import com.baidu.cloud.gallery.util.CounterDoubleClick;
import com.baidu.cloud.gallery.util.FileRenameUtil;
import com.baidu.cloud.gallery.util.LanguageUtils;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享的Activity，整合所有分享平台
 */
public class SaveAndShareActivity extends Activity implements Share.OnLoginListener {

    private static final String TAG = "SaveAndShareActivity";
    /**
     * Used as both the width and the height bound when showImage loads the thumbnail.
     */
    private static final int IMAGE_SIZE = 320;// 缩略图尺寸
    /**
     * Set to the tapped channel's mSite on every click, and read back by onLoginFinish as the
     * categoryId once an asynchronous login succeeds.
     */
    private int mCategory;
    /**
     * Starts as the intent data. gotoShare, shareWeChat, onLoginFinish and onActivityResult may
     * replace it with a cached file URI, and later taps then use that replacement.
     */
    private Uri mUri = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Only one request is tracked. Each progress-dialog cancel listener cancels whatever is stored
     * here, so starting a new request replaces the one a cancel would reach.
     */
    private HttpRequest mShareRequest = null;
    private Dialog mUploadStopdialog;
    /**
     * isFromExter and fromExterType only pick statistics events in the click handler. Type 1 and
     * type 2 log under two different categories, and the default of -1 logs nothing.
     */
    private boolean isFromExter = false;
    private int fromExterType = -1;
    private TextView mCancelShare;
    /**
     * When true, the single-picture request becomes SharePublicPictureReq, showPrivateDialog skips
     * its confirmation, and the share text uses mPictureAuthorName.
     */
    private boolean mShareFromPictureSquare;
    private String mPictureAuthorName;

    // 分享渠道定义
    public static final int SINA = R.drawable.share_ic_sina;
    /**
     * Each channel id is a drawable resource id, so one int both identifies the channel in
     * comparisons with ShareSite.mSite and supplies the button icon in prepareShareChanels.
     */
    public static final int WECHAT = R.drawable.share_ic_wechat;
    public static final int TIMELINE = R.drawable.share_ic_timeline;
    public static final int QWEIBO = R.drawable.share_ic_qweibo;
    public static final int TWITTER = R.drawable.share_ic_twitter;
    public static final int FACEBOOK = R.drawable.share_ic_facebook;
    public static final int RENREN = R.drawable.share_ic_renren;
    public static final int TIEBA = R.drawable.share_ic_tieba;

    public static final int MAIL = R.drawable.share_ic_mail;
    public static final int MESSAGE = R.drawable.share_ic_message;
    public static final int MORE = R.drawable.share_ic_more;

    // 分享渠道列表
    static public List<ShareSite> mShareList = null;

    /**
     * Finds a channel's Share by a linear search on mSite. It returns null when no entry matches
     * or when the matching entry has no Share object (TIEBA, MAIL, MESSAGE). The loop dereferences
     * the static list, so it may only be called between prepareShareChanels and finish.
     */
    public static Share getShare(int site) {
        for (ShareSite item : mShareList) {
            if (item.mSite == site) {
                return item.mShare;
            }
        }

        return null;
    }

    // 分享页面的一些TextView
    private TextView mShareTitle;
    private TextView mShareTo;
    private TextView mShareNumber;
    private ImageView mShareImage;
    /**
     * True for one picture, false for a group. The extra defaults to true, and the choice decides
     * between the single and group request types and URI rewrites.
     */
    private boolean mSingle;
    private LinearLayout mLayoutShareRow1;
    private LinearLayout mLayoutShareRow2;
    private LinearLayout mLayoutShareRow3;
    /**
     * Server picture ids. Single-picture requests use only element 0, and group requests send the
     * whole array.
     */
    private String[] mPicIds;
    /**
     * Defaults to true when the extra is missing, which makes a single-picture TIEBA share ask for
     * confirmation. shareItem and ShareTiebaItem clear it.
     */
    private boolean mPrivate;
    private View mImageFrame;
    /**
     * A local picture skips every network request, gets no SMS button, and cannot be shared to
     * TIEBA.
     */
    private boolean mLocal;
    private String mSingleUrl;
    /**
     * Filled lazily on the first TIEBA tap and then kept for this activity's life, so later TIEBA
     * taps reuse the first selection.
     */
    private List<PicInfo> mTiebaSharePics;
    private boolean mFromOthersGallery;
    /**
     * Only the cancel listener for the share_saving_file progress dialog touches it: it detaches
     * the completion listener and then stops the unit.
     */
    private UploadUnit mUploadUnit;
    private String mUsername;
    /**
     * Static text reset to empty in each onCreate.
     */
    public static String Share_Repeat_Text = "";

    /**
     * Message body, built from a prefix string plus the server link and a trailing space. It is
     * passed on as EXTRA_TEXT or sms_body, and is cleared for local pictures.
     */
    private String mShareText = "";
    /**
     * Intent extra key. The MORE intent sets it to sActivtyEnter_MORE.
     */
    public static final String sActivtyEnter = "ActivtyEnter";
    // 调用分享的模块
    public static final int sActivtyEnter_MAIN = 1;
    public static final int sActivtyEnter_JIGSAW = 2;
    public static final int sActivtyEnter_CAMERA = 3;
    public static final int sActivtyEnter_GALLERY = 4;
    public static final int sActivtyEnter_MORE = 5;

    public static final int Result_Camera_Cancel = 88;
    public static final int Result_Camera_Next = 89;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置分享页面的布局样式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_main);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        // 获取图片的一些参数
        mUri = getIntent().getData();
        mPicIds = getIntent().getStringArrayExtra("ids");
        // Because the default is true, a caller that omits the extra is treated as sharing a
        // private picture.
        mPrivate = getIntent().getBooleanExtra("private", true);
        mSingleUrl = getIntent().getStringExtra("single_url");
        mUsername = getIntent().getStringExtra("username");
        isFromExter = getIntent().getBooleanExtra("isFromExter", false);
        fromExterType = getIntent().getIntExtra("fromExterType", -1);

        mShareFromPictureSquare = getIntent().getBooleanExtra("share_from_picture_square", false);
        mPictureAuthorName = getIntent().getStringExtra("picture_name");

        // Reset because the field is static and would otherwise keep text from an earlier share
        // sheet.
        Share_Repeat_Text = "";

        // 初始化页面元素
        initViews();

        // 准备分享渠道
        prepareShareChanels();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a hint to the runtime; collection is not guaranteed.
        System.gc();

    }

    // 初始化页面元素和必要操作
    private void initViews() {
        // initViews must run before prepareShareChanels, because it sets mLocal, which decides
        // whether SMS is added, and it finds the three row layouts that the buttons are added to.
        mLayoutShareRow1 = (LinearLayout) findViewById(R.id.layout_share_row1);
        mLayoutShareRow2 = (LinearLayout) findViewById(R.id.layout_share_row2);
        mLayoutShareRow3 = (LinearLayout) findViewById(R.id.layout_share_row3);

        mShareImage = (ImageView) findViewById(R.id.share_image);
        mShareTitle = (TextView) findViewById(R.id.share_image_title);
        mShareNumber = (TextView) findViewById(R.id.share_image_number);
        mShareTo = (TextView) findViewById(R.id.share_to);
        mImageFrame = findViewById(R.id.image_frame);

        // Defaults to true. onCreate read the other picture extras, and these view-related ones
        // are read here.
        mSingle = getIntent().getBooleanExtra("single", true);
        String gallery = getIntent().getStringExtra("gallery");
        mLocal = getIntent().getBooleanExtra("local", false);
        mFromOthersGallery = getIntent().getBooleanExtra("is_other", false);
        int num = getIntent().getIntExtra("number", 0);

        // The gallery extra becomes the title. A missing extra sets null, which leaves the title
        // empty.
        mShareTitle.setText(gallery);
        // In the single case the count is hidden, and the share_to text tells a local picture
        // apart from a network one. The source label is hidden again when the picture comes from
        // another user's gallery.
        if (mSingle) {
            mShareNumber.setVisibility(View.GONE);
            findViewById(R.id.share_cloud).setVisibility(View.GONE);
            findViewById(R.id.share_image_from).setVisibility(View.VISIBLE);
            if (mLocal) {
                mShareTo.setText(R.string.share_to);
            } else {
                mShareTo.setText(R.string.share_to_single);
            }
            if (mFromOthersGallery)
                findViewById(R.id.share_image_from).setVisibility(View.GONE);
        } else {
            findViewById(R.id.share_cloud).setVisibility(View.GONE);
            findViewById(R.id.share_image_from).setVisibility(View.GONE);
            // The count is the number extra with the share_number string appended; for example, a
            // number of 5 shows "5" followed by that string. A missing extra shows 0.
            mShareNumber.setText(String.valueOf(num) + getString(R.string.share_number));
            mShareTo.setText(getString(R.string.share_to_gallery));
            mImageFrame.setBackgroundResource(R.drawable.pic_bg);
        }

        mCancelShare = (TextView) findViewById(R.id.btn_cancel_share);
        // Cancelling goes through the overridden finish, so the channels are still released and
        // the slide-down animation still plays.
        mCancelShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    // 显示分享的小图
    private void showImage() {
        // Loads a thumbnail bounded to IMAGE_SIZE in each dimension. Out of memory, a missing file
        // and other errors each show their own toast and close the sheet, OK shows the bitmap, and
        // any other result code is ignored.
        new ImageFile().loadImageAsync(this, mUri, IMAGE_SIZE, IMAGE_SIZE,
                new ImageFile.OnFileLoadedListener() {

                    @Override
                    public void onFileLoaded(int rst, Bitmap bitmap, Object tag) {
                        switch (rst) {
                            case ImageFile.OUT_OF_MEMORY:
                                ToastUtils.show(R.string.image_file_oom);
                                finish();
                                break;
                            case ImageFile.FILE_NOT_FOUND:
                                ToastUtils.show(R.string.image_file_not_found);
                                finish();
                                break;
                            case ImageFile.OTHER_ERROR:
                                ToastUtils.show(R.string.image_file_open_other_error);
                                finish();
                                break;
                            case ImageFile.OK:
                                mShareImage.setImageBitmap(bitmap);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    public void finish() {
        // The Share objects are built with this activity as their argument and kept in a static
        // list. Releasing each non-null one and then nulling the list stops released shares from
        // staying reachable through getShare after the sheet closes.
        if (mShareList != null) {
            for (int i = 0; i < mShareList.size(); i++) {
                if (mShareList.get(i).mShare != null) {
                    mShareList.get(i).mShare.release();
                }
            }
            mShareList.removeAll(mShareList);
            mShareList = null;
        }

        super.finish();
        // Called after super.finish so the sheet slides out toward the bottom instead of using the
        // default exit animation.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
    }

    // 准备分享渠道
    private void prepareShareChanels() {
        // A fresh list on every call. The static field is replaced, not added to.
        mShareList = new ArrayList<ShareSite>();

        // 判断当前的语言 根据语言来选择 分享渠道
        if (LanguageUtils.isChinese()) {

            // 添加分享渠道
            mShareList.add(new ShareSite(SINA, R.string.share_sina, new Sina(
                    this)));
            // the default topics SendMsgActivity puts into a Sina post
            new GetTopic(this).startThread();
            // WECHAT and TIMELINE each get their own WeChat instance. The click handler picks chat
            // or timeline from mSite, not from the instance.
            mShareList.add(new ShareSite(WECHAT, R.string.share_wechat,
                    new WeChat(this)));
            mShareList.add(new ShareSite(TIMELINE, R.string.share_timeline,
                    new WeChat(this)));
            mShareList.add(new ShareSite(QWEIBO, R.string.share_QWeibo,
                    new QWeibo(this)));
            // TIEBA has no Share object because its taps go to shareToTieba and never reach the
            // login path in shareItem.
            mShareList.add(new ShareSite(TIEBA, R.string.share_tieba, null));

        }

        // 邮件 和 短信作为固定分享渠道 需要最后填加
        mShareList.add(new ShareSite(MAIL, R.string.share_mail, null));
        if (!mLocal) {
            mShareList.add(new ShareSite(MESSAGE, R.string.share_sms, null));
        }

        // 将分享渠道按照每行三个填充到三行
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < mShareList.size(); i++) {
            // The root is null, so the attach flag has no effect and the view is added to a row
            // below.
            View v = inflater.inflate(R.layout.share_table_item, null, true);
            final ImageView iv = (ImageView) v.findViewById(R.id.share_table_icon);
            TextView tv = (TextView) v.findViewById(R.id.share_table_text);
            iv.setImageResource(mShareList.get(i).mSite);
            tv.setText(mShareList.get(i).mTextRes);
            // The tag stores the list index, which the click handler reads back to find the
            // ShareSite.
            iv.setTag(Integer.valueOf(i));
            // Each button has its own CounterDoubleClick. A tap that isClicked reports as a repeat
            // is dropped before any work starts.
            final CounterDoubleClick dbc = new CounterDoubleClick();
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(dbc.isClicked()){
                        return;
                    }
                    int pos = ((Integer) iv.getTag()).intValue();
                    final ShareSite item = mShareList.get(pos);
                    // Stored so that onLoginFinish knows which channel to open if this tap leads
                    // to an asynchronous login.
                    mCategory = item.mSite;
                    // Captures mUri at tap time. The callbacks below use this copy even if mUri is
                    // later replaced.
                    final Uri uri = mUri;
                    if (item.mSite == WECHAT || item.mSite == TIMELINE) {
                        final WeChat weChat = (WeChat) item.mShare;
                        // updateState must run before getStyle so the style shows the current
                        // install and registration state. A missing app shows a toast, and a
                        // registration error does nothing at all.
                        weChat.updateState();

                        if (weChat.getStyle() == WeChat.WECHAT_INSTALL_ERROR) {
                            ToastUtils.showToastLong(R.string.share_wechat_not_install);
                        } else if (weChat.getStyle() != WeChat.WECHAT_REGISTER_ERROR) {
                            if (mSingle) {
                                if (item.mSite == WECHAT) {
                                    shareWeChat(weChat, uri, false);
                                } else {
                                    shareWeChat(weChat, uri, true);
                                }
                            } else {
                                // A group is shared as a web page. The group link is requested
                                // with permission 0, and on error 0 shareWebpage gets scene 0 for
                                // chat or 1 for timeline. Any other error code is silently
                                // ignored.
                                int scen = item.mSite == WECHAT ? 0 : 1;// 0为分享到好友
                                // 1为分享到朋友圈
                                showProgressDialog(R.string.pd1);
                                mShareRequest = new SharePictureGroupReq(mPicIds, 0);
                                // Backing out of the progress dialog cancels the pending request
                                // and then removes this listener.
                                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        mShareRequest.cancel();
                                        mProgressDialog.setOnCancelListener(null);
                                    }
                                });
                                mShareRequest
                                        .execute(new HttpRequest.OnResponseListener() {
                                            @Override
                                            public void onGetResponse(HttpResponse resp) {
                                                hideProgressDialog();
                                                SharePictureGroupResp r = (SharePictureGroupResp) resp;
                                                switch (r.error) {
                                                    case 0:
                                                        weChat.shareWebpage(scen, getResources().getString(R.string.wechat_webpage_title), "", r.url, uri);
                                                        break;
                                                    default:

                                                }
                                            }
                                        });
                            }
                        }

                        // Statistics run after the share call starts, and only when the sheet was
                        // opened from outside the app.
                        if (isFromExter) {
                            if (fromExterType == 1) {
                                if (item.mSite == WECHAT) {
                                    StatisticUtil.onEvent(SaveAndShareActivity.this
                                            , "查看系统调用", "分享微信");
                                } else {
                                    StatisticUtil.onEvent(SaveAndShareActivity.this
                                            , "查看系统调用", "分享朋友圈");
                                }

                            } else if (fromExterType == 2) {
                                if (item.mSite == WECHAT) {
                                    StatisticUtil.onEvent(SaveAndShareActivity.this
                                            , "分享系统调用", "分享微信");
                                } else {
                                    StatisticUtil.onEvent(SaveAndShareActivity.this
                                            , "分享系统调用", "分享朋友圈");
                                }
                            }
                        }

                    } else {
                        if (isFromExter) {
                            if (fromExterType == 1) {
                                if (item.mSite == SINA) {
                                    StatisticUtil.onEvent(SaveAndShareActivity.this
                                            , "查看系统调用", "分享新浪微博");
                                } else if (item.mSite == QWEIBO) {
                                    StatisticUtil.onEvent(SaveAndShareActivity.this
                                            , "查看系统调用", "分享腾讯微博");
                                }
                            } else if (fromExterType == 2) {
                                if (item.mSite == SINA) {
                                    StatisticUtil.onEvent(SaveAndShareActivity.this
                                            , "分享系统调用", "分享新浪微博");
                                } else if (item.mSite == QWEIBO) {
                                    StatisticUtil.onEvent(SaveAndShareActivity.this
                                            , "分享系统调用", "分享腾讯微博");
                                }
                            }
                        }

                        // Local pictures cannot go to TIEBA, so that tap only logs and shows a
                        // toast. Every other local channel goes straight to shareToChanel.
                        if (mLocal) {
                            if (item.mSite == TIEBA) {
                                StatisticUtil.onEvent(SaveAndShareActivity.this,
                                        "点击贴吧分享", "点击贴吧分享");
                                ToastUtils.show("暂不支持本地图片分享到贴吧");
                            } else {
                                shareToChanel(item, uri);
                            }
                        } else {
                            if (item.mSite == TIEBA) {
                                StatisticUtil.onEvent(SaveAndShareActivity.this,
                                        "点击贴吧分享", "点击贴吧分享");
                                // A group TIEBA share reads the selection from the registered
                                // gallery-list screen. If that screen is not registered, the sheet
                                // just closes.
                                if (!mSingle) {
                                    final Activity a = ActivityHashMap.getInstance().get(PicsOfGalleryActivity.class);
                                    if (a == null) {
                                        finish();
                                    } else {
                                        List<PicInfo> picInfos = PicsOfGalleryActivity.class.cast(a).getSelectedPics();

                                        // Up to 10 selected pictures go straight on; more goes
                                        // through the trimming dialog. For example, 12 selected
                                        // pictures show the dialog, and confirming keeps the first
                                        // 10.
                                        if (picInfos.size() <= 10) {
                                            // Copies the selection only on the first TIEBA tap, so
                                            // later taps reuse that copy even if the selection has
                                            // changed since.
                                            if (mTiebaSharePics == null) {
                                                mTiebaSharePics = new ArrayList<PicInfo>();
                                                for (int i = 0; i < picInfos.size(); i++) {
                                                    mTiebaSharePics.add(picInfos.get(i));
                                                }
                                            }
                                            // A scope of 0 counts as private. One such picture is
                                            // enough to ask for confirmation before sharing.
                                            boolean isHasPrivatePic = false;
                                            for (int i = 0; i < mTiebaSharePics.size(); i++) {
                                                if (mTiebaSharePics.get(i).scope == 0) {
                                                    isHasPrivatePic = true;
                                                    break;
                                                }
                                            }
                                            if (isHasPrivatePic) {
                                                showPrivateDialog(item, uri);
                                            } else {
                                                shareToChanel(item, uri);
                                            }
                                        } else {
                                            showTiebaMoreThanTenDialog(item, uri);
                                        }
                                    }
                                } else {
                                    // A single TIEBA share takes its picture from the registered
                                    // detail screen and caches it the same way.
                                    if (mTiebaSharePics == null) {
                                        mTiebaSharePics = new ArrayList<PicInfo>();
                                        final Activity a = ActivityHashMap.getInstance().get(PicDetailActivity.class);
                                        mTiebaSharePics.add(PicDetailActivity.class.cast(a).getSelectPic());
                                    }
                                    // For a single picture the mPrivate extra decides whether to
                                    // confirm, not the picture's scope.
                                    if (mPrivate) {
                                        showPrivateDialog(item, uri);
                                    } else {
                                        shareToChanel(item, uri);
                                    }
                                }
                            } else {
                                // All other network channels go through shareToChanel, which
                                // requests the share link first.
                                shareToChanel(item, uri);
                            }
                        }

                    }
                }
            });

            // Buttons go three to a row by index: i / 3 is 0 for indices 0–2, 1 for 3–5, and 2 for
            // everything from 6 on. With Chinese and a network picture there are seven channels
            // (Sina, WeChat, Timeline, QWeibo, Tieba, mail, SMS), so all three rows are filled. Without
            // Chinese and with a local picture, mail is the only button and it lands in row 1.
            if (i / 3 == 0) {
                mLayoutShareRow1.addView(v);
            } else if (i / 3 == 1) {
                mLayoutShareRow2.addView(v);
            } else {
                mLayoutShareRow3.addView(v);
            }
        }
    }

    private void showPrivateDialog(final ShareSite item, final Uri uri) {
        // Picture-square shares skip the confirmation. Otherwise the positive button continues to
        // shareToChanel and cancel just closes the dialog, leaving the sheet open.
        if (mShareFromPictureSquare) {
            shareToChanel(item, uri);
        } else {

            new TwoButtonWarningDialog(SaveAndShareActivity.this)
                    .setTitleText(R.string.several_pics_share)
                    .setMessage(R.string.change_permission)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareToChanel(item, uri);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }
    }

    private void showTiebaMoreThanTenDialog(final ShareSite item,
                                            final Uri uri) {
        // Confirming keeps at most the first 10 selected pictures, but only if the list is still
        // empty; a list from an earlier tap stays as it is. Then the same private-scope check as
        // the click handler runs.
        new TwoButtonWarningDialog(SaveAndShareActivity.this)
                .setTitleText(R.string.share_tieba)
                .setMessage(R.string.tieba_share_more_than_ten)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mTiebaSharePics == null) {
                            mTiebaSharePics = new ArrayList<PicInfo>();
                            final Activity a = ActivityHashMap.getInstance().get(PicsOfGalleryActivity.class);
                            List<PicInfo> picInfos = PicsOfGalleryActivity.class.cast(a).getSelectedPics();
                            // The bound is min(size, 10); for example, 15 selected pictures copy
                            // indices 0 to 9.
                            for (int i = 0; i < (picInfos.size() > 10 ? 10
                                    : picInfos.size()); i++) {
                                mTiebaSharePics.add(picInfos.get(i));
                            }
                        }
                        boolean isHasPrivatePic = false;
                        for (int i = 0; i < mTiebaSharePics.size(); i++) {
                            if (mTiebaSharePics.get(i).scope == 0) {
                                isHasPrivatePic = true;
                                break;
                            }
                        }
                        if (isHasPrivatePic) {
                            showPrivateDialog(item, uri);
                        } else {
                            shareToChanel(item, uri);
                        }

                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Keeps the soft keyboard hidden when returning from the screen that was started for a
        // result.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        final Activity a;
        // Only a successful result that carries login=true continues to SendMsgActivity. The
        // request code is passed on as categoryId, the same extra that gotoShare fills with
        // item.mSite.
        if (resultCode == RESULT_OK && intent.getBooleanExtra("login", false)) {
            Intent gotoShare = new Intent(this, SendMsgActivity.class);
            gotoShare.putExtra("categoryId", requestCode);
            // Unlike gotoShare and onLoginFinish, this path also passes the single flag on to
            // SendMsgActivity.
            gotoShare.putExtra("single", mSingle);
            if (!TextUtils.isEmpty(mShareText)) {
                gotoShare.putExtra(Intent.EXTRA_TEXT, mShareText);
            }
            Uri uri = mUri;
            Uri new_uri = null;
            try {
                // Same URI rewrite as gotoShare. A local single picture points at its cached large
                // file, and a group whose URI file is missing points at the first selected
                // picture's cached file. Any exception, such as a screen not being registered or
                // an empty selection, leaves the URI unchanged.
                if (mSingle) {
                    a = ActivityHashMap.getInstance().get(PicDetailActivity.class);
                    PicInfo pic = PicDetailActivity.class.cast(a).getSelectPic();
                    if (pic.isLocal) {
                        new_uri = Uri.parse("file://" +
                                Directories.getBigPicCachedFilePath(pic.localPath));
                    }
                } else {
                    File f = new File(uri.getPath());
                    if (!f.exists()) {
                        a = ActivityHashMap.getInstance().get(PicsOfGalleryActivity.class);
                        PicInfo firstPic = PicsOfGalleryActivity.class.cast(a).getSelectedPics().get(0);
                        new_uri = Uri.parse("file://" +
                                Directories.getCachedFilePath(firstPic.mCurrentLoadUrl));
                        LogUtils.d(TAG, "111file " + new_uri +
                                "url " + firstPic.mCurrentLoadUrl + "gotoshare");
                    }
                }
            } catch (Exception e1) {

            }
            // The rewritten URI is also stored in mUri, so later taps on this sheet use it.
            if (new_uri != null) {
                mUri = new_uri;
                uri = new_uri;
            }
            gotoShare.setData(uri);
            startActivity(gotoShare);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // 对分享渠道包装的一层类
    class ShareSite {

        /**
         * Channel id, which is also the icon drawable id; it is compared against the public
         * constants.
         */
        public int mSite;// 渠道ID
        /**
         * Null for TIEBA, MAIL and MESSAGE, which are handled without a Share object.
         */
        public Share mShare;// 渠道对应的具体Share类
        public int mTextRes;// 渠道显示到按钮上的文本

        public ShareSite(int site, int textRes, Share share) {
            mSite = site;
            mShare = share;
            mTextRes = textRes;
        }
    }

    @Override
    public void onLoginFinish(int rst) {
        switch (rst) {
            case Share.SUCCESSED:// 登陆成功
                // The success toast shows before SendMsgActivity starts.
                ToastUtils.show(getString(R.string.share_success_toast));
                {
                    Intent gotoShare = new Intent(this, SendMsgActivity.class);
                    gotoShare.putExtra("categoryId", mCategory);
                    if (!TextUtils.isEmpty(mShareText)) {
                        gotoShare.putExtra(Intent.EXTRA_TEXT, mShareText);
                    }
                    Uri uri = mUri;
                    Uri new_uri = null;
                    try {
                        if (mSingle) {
                            final Activity a = ActivityHashMap.getInstance().get(PicDetailActivity.class);
                            PicInfo pic = PicDetailActivity.class.cast(a).getSelectPic();
                            if (pic.isLocal) {
                                new_uri = Uri.parse("file://" +
                                        Directories.getBigPicCachedFilePath(pic.localPath));
                            }
                        } else {
                            File f = new File(uri.getPath());
                            if (!f.exists()) {
                                final Activity a2 = ActivityHashMap.getInstance()
                                        .get(PicsOfGalleryActivity.class);
                                PicInfo firstPic = PicsOfGalleryActivity.class.cast(a2).getSelectedPics().get(0);
                                new_uri = Uri.parse("file://" +
                                        Directories.getCachedFilePath(firstPic.mCurrentLoadUrl));
                                LogUtils.d(TAG, "111file " + new_uri +
                                        "url " + firstPic.mCurrentLoadUrl + "gotoshare");
                            }
                        }
                    } catch (Exception e1) {

                    }
                    if (new_uri != null) {
                        mUri = new_uri;
                        uri = new_uri;
                    }
                    gotoShare.setData(uri);
                    startActivity(gotoShare);
                }
                break;
            case Share.NETWORK_ERROR:// 网络错误
                ToastUtils.show(getString(R.string.share_network_error_toast));
                break;
            case Share.AUTH_ERROR:// 授权错误
                ToastUtils.show(getString(R.string.share_auth_error_toast));
                break;
            case Share.OTHER_ERROR: // 其他错误
            // Unknown result codes fall through to the generic error toast together with
            // OTHER_ERROR.
            default:
                ToastUtils.show(getString(R.string.share_other_error_toast));
                break;
        }
    }

    // 进行分享
    private void shareToChanel(final ShareSite item, final Uri uri) {

        // Local pictures need no server link: the text is cleared so mail and SMS carry only the
        // stream, and the share goes on at once.
        if (mLocal) {
            // 分享本地图片
            mShareText = "";
            shareItem(item, uri);

        } else {
            // 分享网络图片
            int permission = 0;
            // 分享到贴吧的特殊处理
            if (item.mSite == TIEBA) {
                shareToTieba(item);
            } else if (mSingle) {

                // A picture from another user's gallery already has a public link, so the text is
                // built from mUsername and mSingleUrl without any request.
                if (mFromOthersGallery) {
                    mShareText = getString(R.string.share_pic_others,
                            mUsername)
                            + mSingleUrl + " ";
                    shareItem(item, uri);
                } else {
                    showProgressDialog(R.string.pd1);
                    if (mShareFromPictureSquare) {
                        // Only the first id is sent. Picture-square pictures use the public
                        // request, and the user's own pictures use the permission request.
                        mShareRequest = new SharePublicPictureReq(mPicIds[0]);
                    } else {
                        mShareRequest = new SharePictureReq(mPicIds[0],
                                permission);
                    }
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mShareRequest.cancel();
                            mProgressDialog.setOnCancelListener(null);
                        }
                    });
                    mShareRequest.execute(new HttpRequest.OnResponseListener() {
                        @Override
                        public void onGetResponse(HttpResponse resp) {
                            hideProgressDialog();
                            // Both request types are read as SharePictureResp here.
                            SharePictureResp r = (SharePictureResp) resp;
                            if (r.error == 0) {
                                // For the user's own picture, the detail screen's permission is
                                // updated and the selected PicInfo gets the server's new URLs. The
                                // cached small and large files are renamed from the old URLs to
                                // the new ones so the cache still finds them. A
                                // NullPointerException, for example from an unregistered screen,
                                // is printed and ends the share without a toast.
                                if (!mShareFromPictureSquare) {
                                    try {
                                        Class<PicDetailActivity> c = PicDetailActivity.class;
                                        Activity a = ActivityHashMap.getInstance().get(PicDetailActivity.class);
                                        c.cast(a).changePermission(
                                                1, false);
                                        PicInfo pic = PicDetailActivity.class.cast(a).getSelectPic();
                                        PicInfo p = r.pic;
                                        String oldLargeUrl = pic.url_large;
                                        String oldSmallUrl = pic.url_small;
                                        pic.albumId = p.albumId;
                                        pic.originalUrl = p.originalUrl;
                                        pic.url_large = p.url_large;
                                        pic.url_mid = p.url_mid;
                                        pic.url_small = p.url_small;
                                        // The single path loads the small URL, while the group
                                        // path below loads the mid URL.
                                        pic.mCurrentLoadUrl = pic.url_small;
                                        pic.uid = p.uid;
                                        FileRenameUtil.rename(oldSmallUrl, pic.url_small, FileRenameUtil.Small);
                                        FileRenameUtil.rename(oldLargeUrl, pic.url_large, FileRenameUtil.Large);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        return;

                                    }
                                }
                                // The text is a prefix string followed by the returned link and a
                                // space; the picture-square prefix is formatted with the author
                                // name.
                                if (mShareFromPictureSquare) {
                                    mShareText = String.format(getString(R.string.picture_square_share_text), mPictureAuthorName) + r.url + " ";
                                } else {
                                    mShareText = getString(R.string.share_net_text)
                                            + r.url + " ";
                                }
                                shareItem(item, uri);
                            } else if (r.error == 302) {
                                ToastUtils.show(R.string.err_pic_not_exsit);
                            } else {
                                ToastUtils.show(R.string.network_error);
                            }
                        }
                    });
                }
            } else {
                showProgressDialog(R.string.pd1);
                mShareRequest = new SharePictureGroupReq(mPicIds, permission);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mShareRequest.cancel();
                        mProgressDialog.setOnCancelListener(null);
                    }
                });
                mShareRequest.execute(new HttpRequest.OnResponseListener() {
                    @Override
                    public void onGetResponse(HttpResponse resp) {
                        hideProgressDialog();
                        SharePictureGroupResp r = (SharePictureGroupResp) resp;
                        // The text is built before the error check; when the error is non-zero,
                        // shareItem is not called.
                        mShareText = getString(R.string.share_gallery_text)
                                + r.url + " ";
                        if (r.error == 0) {
                            try {
                                final Activity a = ActivityHashMap.getInstance().get(PicsOfGalleryActivity.class);
                                List<PicInfo> picInfos = PicsOfGalleryActivity.class.cast(a).getSelectedPics();
                                ArrayList<PicInfo> list = r.picList;
                                // Each selected picture is matched by sid against the returned
                                // list. On a match its URLs are copied, its scope becomes 1 and
                                // its cache files are renamed, then the inner loop stops. Pictures
                                // without a match keep their old data.
                                for (PicInfo pic : picInfos) {
                                    for (int i = 0; i < list.size(); i++) {

                                        if (list == null || list.size() == 0) {
                                            pic.scope = 1;
                                            continue;

                                        }
                                        PicInfo p = list.get(i);
                                        if (p.sid.equals(pic.sid)) {
                                            String oldLargeUrl = pic.url_large;
                                            String oldSmallUrl = pic.url_small;
                                            pic.albumId = p.albumId;
                                            pic.scope = 1;
                                            pic.originalUrl = p.originalUrl;
                                            pic.url_large = p.url_large;
                                            pic.url_mid = p.url_mid;
                                            pic.url_small = p.url_small;
                                            pic.mCurrentLoadUrl = pic.url_mid;
                                            pic.uid = p.uid;
                                            FileRenameUtil.rename(oldSmallUrl, pic.url_small, FileRenameUtil.Small);
                                            FileRenameUtil.rename(oldLargeUrl, pic.url_large, FileRenameUtil.Large);
                                            break;
                                        }
                                    }
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                return;

                            }
                            shareItem(item, uri);
                        } else if (r.error == 302) {
                            ToastUtils.show(R.string.err_pic_not_exsit);
                        } else if (r.error == 303) {
                            ToastUtils.show(R.string.err_gallery_not_same);
                        } else {
                            ToastUtils.show(R.string.network_error);
                        }
                    }
                });
            }
        }
    }

    private void shareToTieba(final ShareSite item) {
        // The permission becomes 1 if any picture has scope 0, and otherwise stays 0. For example,
        // scopes [1, 0, 1] send permission 1 with all three sids.
        int permission = 0;
        final String[] picids = new String[mTiebaSharePics.size()];
        for (int i = 0; i < mTiebaSharePics.size(); i++) {
            if (mTiebaSharePics.get(i).scope == 0) {
                permission = 1;
            }
            picids[i] = mTiebaSharePics.get(i).sid;
        }
        // The dialog is shown and the request built before the uid check so both branches below
        // use the same request. It is not executed until the uid is known.
        showProgressDialog(R.string.pd1);
        mShareRequest = new SharePictureGroupReq(picids, permission);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mShareRequest.cancel();
                mProgressDialog.setOnCancelListener(null);
            }
        });

        // ShareTiebaItem needs the encrypted uid. When it is not cached, it is fetched and saved
        // first, and a failed fetch hides the dialog and shows the network toast.
        String uid = UserInfo.getCrypedUid(this);
        if (uid == null) {
            GetUserInfoReq request = new GetUserInfoReq();
            request.execute(new HttpRequest.OnResponseListener() {

                @Override
                public void onGetResponse(HttpResponse resp) {
                    GetUserInfoResponse response = (GetUserInfoResponse) resp;
                    if (resp != null && resp.error == 0) {
                        UserInfo.saveCrypedUid(response.usid,
                                getApplicationContext());

                        // 分享图片前首先判断该图片是否是其他相册的，如果是其他用户的相册直接分享到贴吧
                        if (mFromOthersGallery) {
                            hideProgressDialog();
                            String curl = mSingleUrl;
                            if (TextUtils.isEmpty(curl)) {
                                ToastUtils.show(R.string.err_pic_not_exsit);
                            } else {
                                ShareTiebaItem(item, curl);
                            }
                        } else {
                            mShareRequest
                                    .execute(new HttpRequest.OnResponseListener() {
                                        @Override
                                        public void onGetResponse(HttpResponse resp) {
                                            hideProgressDialog();
                                            SharePictureGroupResp r = (SharePictureGroupResp) resp;
                                            String curl = r.url;
                                            if (r.error == 0) {
                                                try {
                                                    // For a single picture, the detail screen is also
                                                    // told that the permission changed.
                                                    if (mSingle) {
                                                        Class<PicDetailActivity> c =
                                                                PicDetailActivity.class;
                                                        Activity a = ActivityHashMap
                                                                .getInstance().get(PicDetailActivity.class);
                                                        c.cast(a).changePermission(
                                                                1, false);
                                                    }
                                                    ArrayList<PicInfo> list = r.picList;
                                                    // Updates the cached TIEBA pictures in place so that
                                                    // ShareTiebaItem reads the new url_large values.
                                                    for (PicInfo pic : mTiebaSharePics) {
                                                        for (int i = 0; i < list.size(); i++) {

                                                            if (list == null || list.size() == 0) {
                                                                pic.scope = 1;
                                                                continue;

                                                            }
                                                            PicInfo p = list.get(i);
                                                            if (p.sid.equals(pic.sid)) {
                                                                String oldLargeUrl = pic.url_large;
                                                                String oldSmallUrl = pic.url_small;
                                                                pic.albumId = p.albumId;
                                                                pic.scope = 1;
                                                                pic.originalUrl = p.originalUrl;
                                                                pic.url_large = p.url_large;
                                                                pic.url_mid = p.url_mid;
                                                                pic.url_small = p.url_small;
                                                                pic.mCurrentLoadUrl = pic.url_small;
                                                                pic.uid = p.uid;
                                                                FileRenameUtil.rename(oldSmallUrl, pic.url_small,
                                                                        FileRenameUtil.Small);
                                                                FileRenameUtil.rename(oldLargeUrl, pic.url_large,
                                                                        FileRenameUtil.Large);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } catch (NullPointerException e) {
                                                    e.printStackTrace();
                                                    return;

                                                }

                                                // The group link from the response is what
                                                // TiebaSharePreview receives as xcurl.
                                                ShareTiebaItem(item, curl);

                                            } else if (r.error == 302) {
                                                ToastUtils.show(R.string.err_pic_not_exsit);
                                            } else if (r.error == 303) {
                                                ToastUtils.show(R.string.err_gallery_not_same);
                                            } else {
                                                ToastUtils.show(R.string.network_error);
                                            }
                                        }
                                    });
                        }

                    } else {
                        hideProgressDialog();
                        ToastUtils.show(R.string.network_error);
                    }
                }
            });
        } else {
            // 分享图片前首先判断该图片是否是其他相册的，如果是其他用户的相册直接分享到贴吧
            if (mFromOthersGallery) {
                hideProgressDialog();
                String curl = mSingleUrl;
                if (TextUtils.isEmpty(curl)) {
                    ToastUtils.show(R.string.err_pic_not_exsit);
                } else {
                    ShareTiebaItem(item, curl);
                }
            } else {
                mShareRequest
                        .execute(new HttpRequest.OnResponseListener() {
                            @Override
                            public void onGetResponse(HttpResponse resp) {
                                hideProgressDialog();
                                SharePictureGroupResp r = (SharePictureGroupResp) resp;
                                String curl = r.url;
                                if (r.error == 0) {
                                    // Here the detail-screen permission update runs outside the
                                    // try block.
                                    if (mSingle) {
                                        Class<PicDetailActivity> c = PicDetailActivity.class;
                                        Activity a = ActivityHashMap.getInstance()
                                                .get(PicDetailActivity.class);
                                        c.cast(a).changePermission(1, false);
                                    }
                                    try {
                                        ArrayList<PicInfo> list = r.picList;
                                        for (PicInfo pic : mTiebaSharePics) {
                                            for (int i = 0; i < list.size(); i++) {

                                                if (list == null || list.size() == 0) {
                                                    pic.scope = 1;
                                                    continue;

                                                }
                                                PicInfo p = list.get(i);
                                                if (p.sid.equals(pic.sid)) {
                                                    String oldLargeUrl = pic.url_large;
                                                    String oldSmallUrl = pic.url_small;
                                                    pic.albumId = p.albumId;
                                                    pic.scope = 1;
                                                    pic.originalUrl = p.originalUrl;
                                                    pic.url_large = p.url_large;
                                                    pic.url_mid = p.url_mid;
                                                    pic.url_small = p.url_small;
                                                    pic.mCurrentLoadUrl = pic.url_small;
                                                    pic.uid = p.uid;
                                                    // Logs the small URL before and after, just before
                                                    // the cached file is renamed.
                                                    LogUtils.d(TAG, "Old Url:" + oldSmallUrl + ",New Url:" + pic.url_small);
                                                    FileRenameUtil.rename(oldSmallUrl, pic.url_small,
                                                            FileRenameUtil.Small);
                                                    FileRenameUtil.rename(oldLargeUrl, pic.url_large, FileRenameUtil.Large);
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        return;

                                    }
                                    ShareTiebaItem(item, curl);

                                } else if (r.error == 302) {
                                    ToastUtils.show(R.string.err_pic_not_exsit);
                                } else if (r.error == 303) {
                                    ToastUtils.show(R.string.err_gallery_not_same);
                                } else {
                                    ToastUtils.show(R.string.network_error);
                                }
                            }
                        });
            }
        }
    }

    private void ShareTiebaItem(final ShareSite item, String xcurl) {
        // Clears the private flag because the pictures were made shareable before this is called.
        mPrivate = false;
        String openType = "sharexc";

        String ti = getString(R.string.title_share_to_tieba);
        String fn = "";
        String imageurl = "";
        String imageScales = "";
        // Joins the pictures into comma-separated lists, with no comma before the first entry. For
        // example, two pictures with large URLs A and B and scales s1 and s2 give "A,B" and
        // "s1,s2", in the same order.
        for (int i = 0; i < mTiebaSharePics.size(); i++) {
            PicInfo pic = mTiebaSharePics.get(i);
            imageurl += (i == 0 ? "" : ",") + pic.url_large;
            imageScales += (i == 0 ? "" : ",") + pic.picScale;
        }
        String un = UserInfo.getUsername(this);
        String id = UserInfo.getCrypedUid(this);
        // Without a cached uid only the network toast appears and the preview does not open.
        if (id == null) {
            ToastUtils.show(R.string.network_error);
        } else {
            String url = "http://wapp.baidu.com/f/q/share";
            // Every value goes into one Bundle, which is passed to TiebaSharePreview under the
            // bundle key.
            Bundle b = new Bundle();
            b.putString("ti", ti);
            b.putString("openType", openType);
            b.putString("fn", fn);
            b.putString("imageurl", imageurl);
            b.putString("un", un);
            b.putString("id", id);// 密文uid
            b.putString("url", url);
            b.putString("xcurl", xcurl);
            b.putString("imageScales", imageScales);
            Intent i = new Intent(SaveAndShareActivity.this,
                    TiebaSharePreview.class);
            i.putExtra("bundle", b);
            startActivity(i);
        }

    }

    private void shareItem(final ShareSite item, final Uri uri) {

        // MESSAGE and MAIL go to system intents with no login. Other channels open the composer at
        // once if already logged in; otherwise login is started and onLoginFinish continues the
        // share.
        if (item.mSite == MESSAGE || item.mSite == MAIL) {
            shareToSpecChanel(item, uri);
        } else {
            mPrivate = false;
            if (item.mShare.isLoggedIn()) {
                gotoShare(item, uri);
            } else {
                // 登录对话框、登陆等操作
                item.mShare.setOnLoginListener(this);
                item.mShare.login();
            }
        }
    }

    private void shareToSpecChanel(ShareSite item, Uri uri) {
        if (item.mSite == MESSAGE) {
            // 短信分享到特殊渠道
            Uri sendtoUri = Uri.parse("smsto:");
            Intent i = new Intent(Intent.ACTION_SENDTO, sendtoUri);
            if (!TextUtils.isEmpty(mShareText)) {
                i.putExtra("sms_body", mShareText);
            } else {
                i.putExtra("sms_body", "");
            }// sms_body 短信内容
            i.putExtra(Intent.EXTRA_STREAM, uri);
            StatisticUtil.onEvent(this, StatisticUtil.SHARE_MODE,
                    "sms");
            // IntentResolverDialog receives each SMS and mail intent here, where MORE instead
            // calls startActivity.
            new IntentResolverDialog(this, i);
        } else if (item.mSite == MAIL) {
            // 邮件分享到特殊渠道
            Intent i = new Intent(Intent.ACTION_SEND);
            // The generic binary type lets mail apps accept the attached stream; the subject comes
            // from share_photo.
            i.setType("application/octet-stream");// 注意这里是邮件类型
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_photo));
            i.putExtra(Intent.EXTRA_EMAIL, "");
            i.putExtra(Intent.EXTRA_STREAM, uri);
            if (!TextUtils.isEmpty(mShareText)) {
                i.putExtra(Intent.EXTRA_TEXT, mShareText);
            } else {
                i.putExtra(Intent.EXTRA_TEXT, "");
            }
            StatisticUtil.onEvent(this, StatisticUtil.SHARE_MODE,
                    "email");
            new IntentResolverDialog(this, i);
        } else if (item.mSite == MORE) {
            // 更多选项
            Intent i = new Intent(Intent.ACTION_SEND);
            // The MORE intent is sent straight to startActivity with a new-task flag, typed
            // image/jpg, and tagged with sActivtyEnter_MORE.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setType("image/jpg");
            i.putExtra(Intent.EXTRA_STREAM, uri);
            if (!TextUtils.isEmpty(mShareText)) {
                i.putExtra(Intent.EXTRA_TEXT, mShareText);
            }
            i.putExtra(sActivtyEnter, sActivtyEnter_MORE);
            StatisticUtil.onEvent(this, StatisticUtil.SHARE_MODE,
                    "more");
            startActivity(i);
        }

    }

    private void showProgressDialog(int resId) {
        // A new dialog is created only when none is showing. A second call during a visible dialog
        // keeps the old one, and the caller's next setOnCancelListener replaces its listener.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(this, null,
                    getString(resId));
            // Cancelable, so the back key triggers whichever cancel listener is installed.
            mProgressDialog.setCancelable(true);
            // Only the share_saving_file dialog stops mUploadUnit on cancel; the share dialogs get
            // their listeners from their callers.
            if (resId == R.string.share_saving_file) {
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if (mUploadUnit != null) {
                            mUploadUnit.setOnCompleteListener(null);
                            mUploadUnit.stop();
                        }
                    }
                });
            }
        }
    }

    private void hideProgressDialog() {
        // Dismisses without clearing the reference, so showProgressDialog sees the dialog as not
        // showing and creates a new one next time.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public boolean isStopDialogShowing() {
        // True only when the stop dialog exists and is currently showing.
        return mUploadStopdialog != null && mUploadStopdialog.isShowing();
    }

    private void gotoShare(ShareSite item, Uri uri) {
        // Opens SendMsgActivity with the share text, when there is any, and the channel id.
        Intent gotoShare = new Intent(this, SendMsgActivity.class);
        if (!TextUtils.isEmpty(mShareText)) {
            gotoShare.putExtra(Intent.EXTRA_TEXT, mShareText);
        }
        Uri new_uri = null;
        try {
            // A local single picture is swapped for its cached large file. A group whose URI file
            // does not exist uses the first selected picture's cached file. Exceptions keep the
            // given URI.
            if (mSingle) {
                final Activity a = ActivityHashMap.getInstance()
                        .get(PicDetailActivity.class);
                PicInfo pic = PicDetailActivity.class
                        .cast(a).getSelectPic();
                if (pic.isLocal) {
                    new_uri = Uri.parse("file://" +
                            Directories.getBigPicCachedFilePath(pic.localPath));
                }
            } else {
                File f = new File(uri.getPath());
                if (!f.exists()) {
                    final Activity a = ActivityHashMap.getInstance().get(PicsOfGalleryActivity.class);
                    PicInfo firstPic = PicsOfGalleryActivity.class.cast(a).getSelectedPics().get(0);
                    new_uri = Uri.parse("file://" +
                            Directories.getCachedFilePath(firstPic.mCurrentLoadUrl));
                    LogUtils.d(TAG, "111file " + new_uri + "url " +
                            firstPic.mCurrentLoadUrl + "gotoshare");
                }
            }
        } catch (Exception e1) {
        }
        // The rewritten URI is kept in mUri for later taps.
        if (new_uri != null) {
            mUri = new_uri;
            uri = new_uri;
        }
        gotoShare.putExtra("categoryId", item.mSite);
        gotoShare.setData(uri);
        startActivity(gotoShare);
    }

    private void shareWeChat(WeChat weChat, Uri uri, boolean isTimeLine) {
        // The URI is rewritten only when its file does not exist. A single picture then uses the
        // cached file of its url_large, and a group uses the first selected picture's cached file.
        // Any exception, including a null URI, leaves the URI as passed.
        Uri new_uri = null;
        try {
            File f = new File(uri.getPath());
            if (!f.exists()) {
                if (mSingle) {
                    final Activity a = ActivityHashMap.getInstance().get(PicDetailActivity.class);
                    PicInfo pic = PicDetailActivity.class.cast(a).getSelectPic();
                    new_uri = Uri.parse("file://" +
                            Directories.getCachedFilePath(pic.url_large));
                } else {
                    final Activity a = ActivityHashMap.getInstance().get(PicsOfGalleryActivity.class);
                    PicInfo firstPic = PicsOfGalleryActivity.class.cast(a).getSelectedPics().get(0);
                    new_uri = Uri.parse("file://" +
                            Directories.getCachedFilePath(firstPic.mCurrentLoadUrl));
                }
            }
        } catch (Exception e1) {
        }

        if (new_uri != null) {
            mUri = new_uri;
            uri = new_uri;
        }
        // isTimeLine comes from the tapped button: false for WECHAT, true for TIMELINE.
        weChat.ShareBitmap(this, uri, isTimeLine);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The decor view's hit rectangle is the sheet's own area. An ACTION_DOWN outside it closes
        // the sheet and returns false without passing the event on. For example, with bounds
        // (0,0)-(720,600) a press at y=650 finishes the sheet, and every other event is dispatched
        // normally.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        boolean f = true;
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY()) &&
                ev.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.d(TAG, "finish share x " + ev.getX() + "y " + ev.getY());
            finish();
            f = false;
        } else
            f = super.dispatchTouchEvent(ev);

        return f;
    }

}
