/*
 * Shows one group album as two swipeable tabs, a post list and a picture grid, both filled from a
 * helper that loads paged data from the network and reports changes through onChange. onCreate
 * finds views, reads the album from the intent, binds adapters and builds the tab pager and
 * dialogs. onPostCreate then starts the first page load for the current tab and an album-info
 * request whose reply shows the "more" menu. Scroll callbacks drive next-page loading and a
 * looping cover animation that fades a hidden cover picture into one of a post row's visible
 * thumbnails. Row actions start other activities, and their results come back through
 * onActivityResult keyed by request code.
 */
package com.baidu.cloud.gallery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.adapter.GroupAlbumAdapter;
import com.baidu.cloud.gallery.adapter.ImageAdapter;
import com.baidu.cloud.gallery.adapter.PicsOfGalleryAdapter;
import com.baidu.cloud.gallery.adapter.TabPageIndicatorAdapter;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.AlbumPostObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.PicUrlBean;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.DataCreator;
import com.baidu.cloud.gallery.dataproxy.DataListHelper;
import com.baidu.cloud.gallery.dataproxy.DataProxy;
import com.baidu.cloud.gallery.dataproxy.GroupAlbumHelper;
import com.baidu.cloud.gallery.lib.BitmapCache;
import com.baidu.cloud.gallery.lib.ImageLoader;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.GetUserGroupAlbumReq;
import com.baidu.cloud.gallery.network.resq.GetUserGroupAlbumResponse;
import com.baidu.cloud.gallery.network.resq.GroupAlbumCopyPostReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumDeletePostReq;
import com.baidu.cloud.gallery.ui.dialog.GroupAlbumCommonWarningDialog;
import com.baidu.cloud.gallery.ui.dialog.GroupAlbumOperationDialog;
import com.baidu.cloud.gallery.ui.dialog.GroupAlbumPublishDialog;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.baiducamera.album.ImageViewTag;
import com.baidu.cloud.gallery.widget.AutoLoadListener;
import com.baidu.cloud.gallery.widget.PublishUploadView;
import com.baidu.cloud.gallery.widget.QuickReturnFrameLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 照片分享主页（群相册主页）
 */
@SuppressLint("NewApi")
public class GroupAlbumActivity extends ImageActivity implements View.OnClickListener,
        GroupAlbumAdapter.OnGroupAlbumOperationListener, DataListHelper.DataChangedListener,
        AutoLoadListener.AutoLoadCallBack, AbsListView.OnScrollListener {
    /**
     * Besides logging, this is the key passed to removeDataObserverListener in onDestroy and the
     * value returned by getTagString.
     */
    private static final String TAG = "GroupAlbumActivity";

    /**
     * Milliseconds to wait before the first animation pass, scheduled once by onChange after the
     * post list first fills.
     */
    private static final int ANIMATION_START_DELAY = 2000;

    /**
     * States read by setPublishState, which makes exactly one of the publishing, failed and
     * publish views visible for each.
     */
    public static final int PUBLISH_STATE_IDLE = 0;
    public static final int PUBLISH_STATE_RUNNING = 1;
    public static final int PUBLISH_STATE_FAIL = 2;

    /**
     * Request code used when opening the settings activity; if that activity returns
     * RESULT_CODE_CLOSE_ALBUM, onActivityResult finishes this page as well.
     */
    public static final int REQUEST_CLOSE_ALBUM = 100;
    /**
     * 离开本页面
     */
    public static final int RESULT_CODE_CLOSE_ALBUM = 1;
    /**
     * 更新评论数
     */
    public static final int REQUEST_UPDATE_REPLY_NUM = 101;
    /**
     * Static so the static isViewShowWindowMost can read it; holds 800 until init replaces it with
     * the display height in pixels.
     */
    private static int mScreenheight = 800;
    private TabPageIndicatorAdapter mPagerAdapter;
    private TabPageIndicator mIndicator;

    private View mGuideLayout;
    /**
     * Inflated in findView and handed to the pager in initPager, list page first and grid page
     * second, so a pager position equals TAB_POSTS_LIST or TAB_PICS_LIST.
     */
    private View mListLayout;
    private View mGridLayout;

    private ViewPager mViewPager;
    private PullToRefreshListView mRefreshListView;
    private PullToRefreshGridView mPullRefreshGridView;
    private ListView mListView;
    private GridView mGridView;

    // 无数据时显示的View
    private View mListDataNull;
    private View mGridDataNull;

    /**
     * Assigned from the operation dialog's publish button in initSelectDialog, so addListener,
     * onResume and onDestroy need init to have run first.
     */
    public PublishUploadView mPublishUpload;

    private View mMenuMoreView;

    // 更多操作的下拉列表
    private GroupAlbumOperationDialog mGroupAlbumOperationDialog;

    /**
     * Toggled only by setPublishState, one of the three per publish state.
     */
    private TextView mPublishing;
    private TextView mPublish;
    private View mPublishFail;

    // 是否改变过图片信息，需要刷新，此时isNeedToRefresh = true;
    private boolean mNeedToRefresh = false;
    private boolean isAllRefresh = false;
    // 刷新列表数据页面，isNeedListRefresh = true;
    private boolean mNeedListRefresh = false;

    /**
     * Bound to mPostAdapter in init; onChange clears and refills this same list from the helper so
     * the adapter keeps its reference to it.
     */
    private ArrayList<AlbumPostObj> mPostList;

    /**
     * Pager position of the selected tab, set in onPageSelected; initRemoteData, onPageChange and
     * onChange branch on it.
     */
    private int mCurrentTabSelect = TAB_POSTS_LIST;
    public static final int TAB_POSTS_LIST = 0;
    public static final int TAB_PICS_LIST = 1;

    // 刷新照片页面，isNeedGridRefresh = true;
    private boolean mNeedGridRefresh = false;

    // 更新群相册信息，isUpdateGroupInfo = true
    private boolean mUpdateGroupInfo = false;

    public int mPublishState;

    /**
     * Bound to the grid adapter like mPostList to its adapter, refilled in place by onChange, and
     * handed out by getPicList.
     */
    public ArrayList<PicInfo> mPicList;

    /**
     * True until the first onChange pass over the post list, which clears it and schedules one
     * delayed animation pass.
     */
    private boolean isInitLoadAnima = true;

    // 作为本页面的唯一标志。如果切换相册之类的，应调用群信息来刷新页面，或关闭此页面。
    private AlbumObj mAlbumObj;

    private ProgressBar mGridProgressBar;
    private ProgressBar mListProgressBar;

    /**
     * Created in init on the main thread; it runs the animation runnable, the first delayed
     * animation pass and the reply-count text update.
     */
    private Handler mHandler;

    // 是否引导页已显示过
    private boolean mGuided;

    // 是否刚新创建图集
    private boolean isNewCreated;

    /**
     * Obtained through getInstance and registered with this activity as its observer in init;
     * holds both lists, paging state and the post position to restore.
     */
    private GroupAlbumHelper mGroupAlbumHelper;

    protected ImageAdapter mPicAdapter;

    protected GroupAlbumAdapter mPostAdapter;

    private View actionMenuView;

    private TextView mManagement;

    /**
     * Built on the first delete and then reused; its confirm callback reads mCurrentPostItem when
     * it fires, so it acts on the post most recently passed to onDelPost.
     */
    private GroupAlbumCommonWarningDialog mWarningDialog;

    // 列表选定某一项的index
    private int mCurrentPostItem;

    /**
     * Built once in initSelectDialog and shown by publishUploadClick; its three items map in order
     * to local, cloud and cancel.
     */
    private AlertDialog mAlertDialog;

    /**
     * While this is null, onClick and onImageClick always act; otherwise they act only when it
     * reports no outside touch.
     */
    private GroupAlbumPublishDialog mPublishDialog;

    private String mGroupId;

    private QuickReturnFrameLayout mQuickReturnLayout;

    /**
     * 群相册照片的响应接口
     */
    private DataProxy.OnDataLoadedListener picsLoadedCallback = new DataProxy.SimpleDataLoadedListener() {
        @Override
        public void onDataLoaded(List<? extends Image> list, int resultcode, String errormsg) {
            // The grid's empty view appears only when the result code is at or below
            // DataCreator.OFFLINE and no items came back, for example code OFFLINE with an empty
            // list; a non-empty list or a higher code hides it.
            if (resultcode <= DataCreator.OFFLINE && (list == null || list.size() == 0)) {
                mGridDataNull.setVisibility(View.VISIBLE);
            } else {
                mGridDataNull.setVisibility(View.GONE);
            }
            // Hiding the bar in every case matters: getNetAlbumPics refuses to start a load while
            // this bar is visible, so this is what allows the next page request.
            mGridProgressBar.setVisibility(View.GONE);
        }
    };
    // 群相册帖子的响应接口
    private DataProxy.OnDataLoadedListener postLoadedCallback = new DataProxy.SimpleDataLoadedListener() {
        @Override
        public void onDataLoaded(List<? extends Image> list, int resultcode, String errormsg) {
            // Same rule as the picture callback, applied to the post list's empty view.
            if (resultcode <= DataCreator.OFFLINE && (list == null || list.size() == 0)) {
                mListDataNull.setVisibility(View.VISIBLE);
            } else {
                mListDataNull.setVisibility(View.GONE);
            }
            // Hiding the bar lets getNetAlbumPosts start the next page load, since it refuses
            // while the bar is visible.
            mListProgressBar.setVisibility(View.GONE);
        }
    };
    // 要播放动画的item的集合
    private ArrayList<View> mAnimaViewList = new ArrayList<View>();
    /**
     * Parallel to mAnimaViewList: entry i is the post position of the row view stored at entry i;
     * handlePostListAnimation clears and rebuilds both together.
     */
    private ArrayList<Integer> mAnimaPostion = new ArrayList<Integer>();

    /**
     * One shared instance, so removeCallbacks in handlePostListAnimation cancels every pending
     * post of it at once.
     */
    private PostAnimationRunnable mPostAnimationRunnable = new PostAnimationRunnable();

    /**
     * Separate loader used only for animation pictures; onDestroy clears its queue and terminates
     * it.
     */
    private ImageLoader mAnimImageLoader;
    /**
     * Placeholder decoded on demand as the fade start when a thumbnail has no drawable; onDestroy
     * recycles it.
     */
    private Bitmap mDefaultBitmap;
    /**
     * Set in onStop and cleared in onResume; while set, the animation runnable returns without
     * doing anything.
     */
    private boolean isExit = false;
    /**
     * Keeps requestGroupAlbumInfo to one request at a time; the response callback clears it.
     */
    private boolean isRequestGroupAlbumInfo = false;

    /**
     * Picks a random collected row, a random hidden cover picture (index 5 and up) and a random
     * visible slot 1 to 4, then loads the picture and fades it into that slot. setAnimaImageView
     * reposts the runnable 2 s later, so it loops until scrolling, onStop or a failed pick ends
     * it.
     */
    class PostAnimationRunnable implements Runnable {
        /**
         * Post position being animated; setAnimaImageView reads it again after the asynchronous
         * load, so it rechecks it against mPostList.
         */
        private int currentAnimationPostion = -1;
        /**
         * Cover index of the picture last chosen; run passes it, shifted by five, as the value
         * randomInt steers away from, so the same hidden picture is less often picked twice in a
         * row. Starts at -1.
         */
        private int currentAnimaPicPostion = -1;
        private PicUrlBean currentAnimaPicUrlBean;
        private int currentReplacePicPostion = -1;
        /**
         * Last scroll state passed in by handlePostListAnimation; setAnimaImageView only swaps
         * pictures when it is idle.
         */
        private int scrollState;
        private boolean isLoadAnima = false;

        Random random = new Random();

        public void setScrollState(int state) {
            scrollState = state;
        }

        @Override
        public void run() {
            if (isExit) {
                return;
            }
            if (isLoadAnima) {
                return;
            }
            // Set just before a load starts, so repeated posts cannot start a second load. It is
            // cleared in downAndShowPic.
            if (mAnimaViewList == null || mAnimaViewList.size() <= 0) {
                LogUtils.d(TAG, "PostAnimationRunnable: mAnimaViewList == null/0");
                return;
            }
            int items = mAnimaViewList.size();
            if (items < 0) {
                return;
            }
            int index = 0;
            try {
                // The index selects both the row view and, at the same index, its post position in
                // mAnimaPostion.
                index = random.nextInt(items);
            } catch (IllegalArgumentException e) {
                LogUtils.w(TAG, "PostAnimationRunnable:" + e.toString());
            }

            // Both lists are built in step, so a shorter position list means they were cleared or
            // rebuilt between scheduling and running.
            if (mAnimaPostion == null || mAnimaPostion.size() == 0 || mAnimaPostion.size() <= index) {
                LogUtils.w(TAG, "mAnimaPostion == null || mAnimaPostion.size() == 0 || mAnimaPostion.size() <= index");
                return;
            }

            currentAnimationPostion = mAnimaPostion.get(index);
            View itemView = mAnimaViewList.get(index);
            // A post may have been removed since the rows were collected, so the stored position
            // is checked against the current list size.
            if (mPostList == null || currentAnimationPostion >= mPostList.size()) {
                LogUtils.w(
                        TAG,
                        "PostAnimationRunnable run():mPostList == null || currentAnimationPostion >= mPostList.size()."
                        + "currentAnimationPostion=" + currentAnimationPostion + ",mPostList.size()="
                        + mPostList.size());
                return;
            }
            AlbumPostObj obj = mPostList.get(currentAnimationPostion);

            ArrayList<PicUrlBean> picList = obj.coverPicList;
            if (picList == null || picList.size() == 0) {
                LogUtils.d(TAG, "PostAnimationRunnable: picList == null/0");
                return;
            }
            int picNums = picList.size();
            // 可以播放动画的照片集合
            if (picNums <= 5) {
                LogUtils.d(TAG, "PostAnimationRunnable: picList num<=5");
                return;
            }
            int animaPicNums = picNums - 5;
            // Example: 9 covers gives 4 candidates; a previous pick of 7 becomes filter 2,
            // randomInt(4, 2) returns 0 to 3 with a draw of 2 turned into 1, and a result of 3
            // selects cover 8. On the first run the filter is -6, which never matches.
            int randomPicPost = randomInt(animaPicNums, (currentAnimaPicPostion - 5));
            currentAnimaPicPostion = randomPicPost + 5;
            currentAnimaPicUrlBean = picList.get(currentAnimaPicPostion);

            // The filter here is at least 5, so it never matches a 0 to 4 draw. Slot 0 has no
            // ImageView in getImageViewForPostion, so a 0 is redrawn once and forced to 1 if it
            // comes up again; draws 0 then 3 give slot 3, the fourth ImageView.
            currentReplacePicPostion = randomInt(5, currentAnimaPicPostion);
            if (currentReplacePicPostion == 0) {
                int randomNum = randomInt(5, currentAnimaPicPostion);
                if (randomNum == 0) {
                    currentReplacePicPostion = 1;
                } else {
                    currentReplacePicPostion = randomNum;
                }
            }
            // Null when the row has no ViewHolder tag or the slot is not 1 to 4.
            ImageView iv = getImageViewForPostion(itemView, currentReplacePicPostion);
            if (iv != null) {
                LogUtils.d(TAG, "currentAnimationPostion=" + currentAnimationPostion
                               + "currentAnimaPicPostion =" + currentAnimaPicPostion + ",currentReplacePicPostion="
                               + currentReplacePicPostion);
                // Set before the load; downAndShowPic clears it on a cache hit or when the loader
                // reports back.
                isLoadAnima = true;
                downAndShowPic(currentAnimaPicUrlBean, iv);
            } else {
                LogUtils.w(TAG, "PostAnimationRunnable: iv == null currentAnimationPostion=" + currentAnimationPostion
                                + "currentAnimaPicPostion =" + currentAnimaPicPostion
                                + ",currentReplacePicPostion=" + currentReplacePicPostion
                );
                // Nothing reposts the runnable on this path, so the loop stops until
                // handlePostListAnimation posts it again.
                isLoadAnima = false;
            }
        }

        /**
         * Returns a value in [0, num), nudged off filterNum: a match moves down by one, or up by
         * one when down would be negative and up stays below num. Examples: num 4, draw 2 with
         * filter 2 gives 1; draw 0 with filter 0 gives 1; num 1 with filter 0 stays 0.
         * Random.nextInt throws for num of zero or less, but both callers pass a positive count.
         */
        private int randomInt(int num, int filterNum) {
            if (random == null) {
                random = new Random();
            }
            int randomNum = random.nextInt(num);
            if (randomNum == filterNum) {
                int newNum = randomNum - 1;
                if (newNum < 0) {
                    newNum = randomNum + 1;
                    if (newNum < num) {
                        randomNum = newNum;
                    }
                } else {
                    randomNum = newNum;
                }
            }
            return randomNum;
        }

        /**
         * Reads the row's ViewHolder from the view tag and maps slot 1 to 4 onto the second
         * through fifth ImageView of its five-picture layout; slot 0 and any other value give
         * null.
         */
        private ImageView getImageViewForPostion(View itemView, int postion) {
            GroupAlbumAdapter.ViewHolder holder = (GroupAlbumAdapter.ViewHolder) itemView.getTag();
            ImageView iv = null;
            if (holder == null) {
                LogUtils.d(TAG, "getImageViewForPostion ViewHolder == null,postion=" + postion + ",itemView"
                               + itemView.toString());
                return iv;
            }
            FrameLayout postRowLayout = holder.postRowGrid;
            switch (postion) {
            case 0:
                iv = null;
                break;
            case 1:
                iv = (ImageView)postRowLayout.findViewById(R.id.post_five_layout_iv_2);
                break;
            case 2:
                iv = (ImageView)postRowLayout.findViewById(R.id.post_five_layout_iv_3);
                break;
            case 3:
                iv = (ImageView)postRowLayout.findViewById(R.id.post_five_layout_iv_4);
                break;
            case 4:
                iv = (ImageView)postRowLayout.findViewById(R.id.post_five_layout_iv_5);
                break;
            }
            return iv;
        }

        /**
         * Uses the bitmap cache when it holds the picture, otherwise queues a load. The cache key
         * is also parsed as an int for the loader tag and turned back into a string when caching,
         * so it must be a decimal integer string or Integer.valueOf throws.
         */
        private void downAndShowPic(final PicUrlBean animPicUrlBean, final ImageView iv) {
            final BitmapCache cache = BitmapCache.getInstance();
            final Bitmap bm = cache.get(animPicUrlBean.getImageCacheKey());
            final int tag = Integer.valueOf(animPicUrlBean.getImageCacheKey());
            if (bm == null) {
                // The view's key is captured before the load and compared afterwards, so a row
                // view reused for another picture while loading keeps what it shows.
                final Object viewKey = ((ImageViewTag)iv.getTag()).key;
                ImageLoader.WorkItem item = new ImageLoader.WorkItem(animPicUrlBean, tag, new ImageLoader.Callback() {
                    @Override
                    public void onFinished(final Bitmap bm) {
                        // View changes and the flag reset run on the main thread through
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared whether or not the bitmap is applied; when the key
                                // changed or the bitmap is null, nothing reposts the runnable, so
                                // the loop waits for handlePostListAnimation.
                                isLoadAnima = false;
                                Object curKey = ((ImageViewTag)iv.getTag()).key;
                                if ((viewKey == null ? curKey == null : viewKey.equals(curKey)) && bm != null) {
                                    setAnimaImageView(iv, bm, null);
                                    cache.put(tag + "", bm);
                                }
                            }
                        });
                    }
                });
                mAnimImageLoader.enQueue(item);

            } else {
                // Cache hit: the swap happens at once and the flag is cleared after it.
                setAnimaImageView(iv, bm, null);
                isLoadAnima = false;
            }
        }

        /**
         * Runs after a possibly delayed load, so it first rechecks the scroll state and both
         * positions. It then gives the view a new tag that points at the swapped picture, keeping
         * post_pos and hashcodevalue from the old tag, so later key checks in downAndShowPic
         * compare against the new picture.
         */
        private void setAnimaImageView(ImageView iv, Bitmap newBitmap, Bitmap oldBm) {
            // Returning here also skips the repost at the end, so a scroll stops the loop until
            // the list settles again.
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                return;
            }
            if (mPostList == null || currentAnimationPostion >= mPostList.size()) {
                LogUtils.w(
                        TAG,
                        "setAnimaImageView() mPostList == null || currentAnimationPostion >= mPostList.size()."
                                + "currentAnimationPostion=" + currentAnimationPostion + ",mPostList.size()="
                                + mPostList.size());
                return;
            }
            AlbumPostObj obj = mPostList.get(currentAnimationPostion);
            ArrayList<PicUrlBean> picList = obj.coverPicList;
            if (picList == null || currentAnimaPicPostion >= picList.size()) {
                LogUtils.w(
                        TAG,
                        "setAnimaImageView() picList == null || currentAnimaPicPostion >= picList.size()"
                                + " currentAnimaPicPostion=" + currentAnimaPicPostion + ",picList.size()="
                                + picList.size());
                return;
            }
            PicUrlBean picBean = picList.get(currentAnimaPicPostion);

            ImageViewTag oldTag = (ImageViewTag)iv.getTag();
            ImageViewTag tag = new ImageViewTag();
            tag.pic_pos = currentAnimaPicPostion;
            tag.post_pos = oldTag.post_pos;
            // The small URL becomes the bean's current load URL and also the tag's path.
            picBean.mCurrentLoadUrl = picBean.small;
            tag.key = picBean.getImageCacheKey();
            tag.hashcodevalue = oldTag.hashcodevalue;
            tag.path = picBean.mCurrentLoadUrl;
            iv.setTag(tag);

            Drawable imageDrawable = new BitmapDrawable(getResources(), newBitmap);

            Drawable emptyDrawable = null;
            Bitmap oldBitmap = oldBm;
            if (oldBitmap == null) {
                // When the view already shows an earlier fade, its second layer is taken as the
                // start image, so transitions are not nested inside each other.
                emptyDrawable = iv.getDrawable();
                if ((emptyDrawable != null) && (emptyDrawable instanceof TransitionDrawable)) {
                    emptyDrawable = ((TransitionDrawable)emptyDrawable).getDrawable(1);
                }
                if (emptyDrawable == null) {
                    // Decoded once and reused until onDestroy recycles it.
                    if (mDefaultBitmap == null || mDefaultBitmap.isRecycled()) {
                        mDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.album_bg_none);
                    }
                    emptyDrawable = new BitmapDrawable(getResources(), mDefaultBitmap);
                }
            }
            TransitionDrawable fadeInDrawable = new TransitionDrawable(new Drawable[]{
                emptyDrawable,
                imageDrawable
            });
            iv.setImageDrawable(fadeInDrawable);
            // Cross-fades from the old image to the new one over 1200 ms.
            fadeInDrawable.startTransition(1200);

            // Schedules the next pick 2 s later, which keeps the animation looping while the list
            // stays idle.
            mHandler.postDelayed(mPostAnimationRunnable, 2000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the action bar and views
        // are created with it.
        setTheme(R.style.Theme_Sherlock);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_album_layout);

        LogUtils.d(TAG, "oncreate");

        // Order matters: findView fills the view fields, init reads the intent, binds adapters and
        // creates the dialog that supplies mPublishUpload, addListener then sets listeners on it,
        // and attachGuide reads isNewCreated set in init.
        findView();
        init();
        addListener();
        attachGuide();

        // Registers this activity in a map keyed by its class; onDestroy removes the entry.
        ActivityHashMap.getInstance().put(getClass(), this);

        // Places the inflated menu bar view at the right of the action bar; onCreateOptionsMenu
        // turns on custom view display.
        ActionBar.LayoutParams param = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.RIGHT;
        getSupportActionBar().setCustomView(actionMenuView, param);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs before onStart: when a child page flagged changes through
        // setRefreshNeeded, both tabs reload from page one here and onStart then clears the flag.
        // Otherwise the list jumps back to the post the user last opened, as stored in the helper
        // by onImageClick or onGotoGridPage.
        if (mNeedToRefresh) {
            LogUtils.d(TAG, "onRestart() mNeedToRefresh=" + mNeedToRefresh);
            mNeedListRefresh = true;
            mNeedGridRefresh = true;
            refreshPostData();
            refreshPicsData();
        } else {
            // 滚动到指定位置
            int curIndex = mGroupAlbumHelper.getmPostCurPostion();
            // The stored position is checked because the list may have shrunk since it was saved.
            if (curIndex < mPostList.size()) {
                mListView.setSelection(curIndex);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPostAdapter != null) {
            // A flagged change invalidates the adapters so every row is rebuilt; otherwise prepare
            // is called on them.
            if (mNeedToRefresh) {
                mPostAdapter.notifyDataSetInvalidated();
            } else {
                mPostAdapter.prepare();
            }
        }
        if (mPicAdapter != null) {
            if (mNeedToRefresh) {
                mPicAdapter.notifyDataSetInvalidated();
            } else {
                mPicAdapter.prepare();
            }
        }
        if (mNeedToRefresh) {
            // Flipping a true flag clears it, and both refresh flags are set so the following
            // onChange passes invalidate the adapters.
            mNeedToRefresh = !mNeedToRefresh;
            mNeedListRefresh = true;
            mNeedGridRefresh = true;
        }

        LogUtils.d(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isExit = false;
        LogUtils.d(TAG, "onResume");
        StatisticUtil.onResume(this);
        mPublishUpload.onResume();
        // Restarts the cover animation as if the list had just come to rest; when the list has no
        // children yet, handlePostListAnimation returns at once.
        handlePostListAnimation(mListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        LogUtils.d(TAG, "onPostCreate");
        // Runs after onCreate has finished, so views, adapters and the helper are ready before the
        // first network load.
        initRemoteData();
    }

    /**
     * 初始化远程数据
     */
    private void initRemoteData() {
        UserInfo.getUserSid(this);

        // Either branch flags the current tab for refresh so onChange invalidates its adapter and
        // then clears the flag, then loads page one of that tab and requests the album info.
        if (mCurrentTabSelect == TAB_PICS_LIST) {
            mNeedGridRefresh = true;
            getNetAlbumPics(false);
            requestGroupAlbumInfo();

        } else if (mCurrentTabSelect == TAB_POSTS_LIST) {
            mNeedListRefresh = true;
            getNetAlbumPosts(false);
            requestGroupAlbumInfo();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");
        StatisticUtil.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Setting isExit makes any pending run return, and passing a non-idle state removes
        // pending posts and blocks picture swaps until onResume.
        isExit = true;
        handlePostListAnimation(mListView, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        if (mPostAdapter != null) {
            mPostAdapter.clearCache();
        }
        if (mPicAdapter != null) {
            mPicAdapter.clearCache();
        }
        LogUtils.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPublishUpload.onDestroy();
        mQuickReturnLayout.setQuickReturnView(null);
        if (mGroupAlbumHelper != null) {
            // Removal uses TAG as the key, and the helper is then released and dropped.
            mGroupAlbumHelper.removeDataObserverListener(TAG);
            mGroupAlbumHelper.release();
            mGroupAlbumHelper = null;
        }
        ActivityHashMap.getInstance().remove(GroupAlbumActivity.class);
        LogUtils.d(TAG, "onDestroy");
        if (mHandler != null) {
            mHandler.sendMessage(new Message());
        }
        if (mPostAdapter != null) {
            mPostAdapter.free();
        }
        if (mAnimImageLoader != null) {
            // The loader's queue is cleared before it is terminated and the reference dropped.
            mAnimImageLoader.clear(0, 0);
            mAnimImageLoader.ternimate();
            mAnimImageLoader = null;
        }
        if (mDefaultBitmap != null && !mDefaultBitmap.isRecycled()) {
            mDefaultBitmap.recycle();
            mDefaultBitmap = null;
        }
        if (mGroupAlbumOperationDialog != null) {
            mGroupAlbumOperationDialog.free();
            mGroupAlbumOperationDialog = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        LogUtils.d(TAG, "finish");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.d(TAG, "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.d(TAG, "onRestoreInstanceState");
    }

    /**
     * 查找控件
     */
    @Override
    public void findView() {
        super.findView();
        mGuideLayout = findViewById(R.id.group_album_guide_layout);

        mViewPager = (ViewPager)findViewById(R.id.group_album_pager);
        mIndicator = (TabPageIndicator)findViewById(R.id.group_album_indicator);

        // The list and grid pages are inflated without a parent because the pager adapter attaches
        // them as pages.
        mListLayout = LayoutInflater.from(this).inflate(R.layout.group_album_list_view, null);
        mRefreshListView = (PullToRefreshListView)mListLayout.findViewById(R.id.group_album_list_view);
        mListView = mRefreshListView.getRefreshableView();
        mListDataNull = mListLayout.findViewById(R.id.group_album_list_data_null);
        mListProgressBar = (ProgressBar)mListLayout.findViewById(R.id.loadMorelist);

        actionMenuView = LayoutInflater.from(this).inflate(R.layout.menu_bar_group_album, null);
        mMenuMoreView = actionMenuView.findViewById(R.id.menu_bar_btn_more);
        mManagement = (TextView)actionMenuView.findViewById(R.id.menu_bar_group_album_management);

        mGridLayout = LayoutInflater.from(this).inflate(R.layout.group_album_grid_view, null);
        mPullRefreshGridView = (PullToRefreshGridView)mGridLayout.findViewById(R.id.group_album_grid_view);
        mGridView = mPullRefreshGridView.getRefreshableView();
        mGridDataNull = mGridLayout.findViewById(R.id.group_album_grid_data_null);
        mGridProgressBar = (ProgressBar)mGridLayout.findViewById(R.id.loadMoregrid);
        mQuickReturnLayout = (QuickReturnFrameLayout)findViewById(R.id.group_album_quick_return_layout);
    }

    private void attachGuide() {
        // The stored flag is read into mGuided, but the overlay is shown only when the page was
        // opened with the isCreate extra; tapping it reaches removeGuide through onClick.
        mGuided = getSharedPreferences("guide", Context.MODE_PRIVATE).getBoolean("group_album_guide_layout", false);
        if (isNewCreated) {
            mGuideLayout.setVisibility(View.VISIBLE);
            mGuideLayout.setOnClickListener(this);
        }
    }

    private void removeGuide() {
        if ((mGuideLayout != null) && (mGuideLayout.getVisibility() == View.VISIBLE)) {
            // Saves that the guide was seen, with commit writing synchronously, then hides the
            // overlay and clears isNewCreated.
            getSharedPreferences("guide", Context.MODE_PRIVATE).edit().putBoolean("group_album_guide_layout", true).commit();
            mGuideLayout.setVisibility(View.GONE);
            isNewCreated = false;
        }
    }

    /**
     * 初始化逻辑内容
     */
    private void init() {
        mHandler = new Handler();
        // The intent must carry a gallery_bundle holding an AlbumObj under "gallery"; without them
        // the dereferences below throw NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("gallery_bundle");

        mAlbumObj = (AlbumObj)bundle.getSerializable("gallery");
        mUpdateGroupInfo = getIntent().getBooleanExtra("update_group_info", false);
        isNewCreated = getIntent().getBooleanExtra("isCreate", false);
        setActionBarTitle(mAlbumObj.name);

        mGroupId = mAlbumObj.albumId;

        mGroupAlbumHelper = GroupAlbumHelper.getInstance(this);
        mGroupAlbumHelper.addDataObserverListener(this);
        // Clears both lists and paging in the helper and scopes it to this album's id before any
        // load starts.
        mGroupAlbumHelper.resetPostData();
        mGroupAlbumHelper.resetPicsData();
        mGroupAlbumHelper.setPageValues(mGroupId);
        // Post list scrolls come to this activity for animation and paging; grid scrolls go to an
        // AutoLoadListener with this activity as its callback.
        mRefreshListView.setOnScrollListener(this);
        mGridView.setOnScrollListener(new AutoLoadListener(this));

        if (mPostList == null) {
            mPostList = new ArrayList<AlbumPostObj>();
        }
        if (mPostAdapter == null) {
            mPostAdapter = new GroupAlbumAdapter(this, mPostList, this);
        }
        mListView.setAdapter(mPostAdapter);
        if (mPicList == null) {
            mPicList = new ArrayList<PicInfo>();
        }
        if (mPicAdapter == null) {
            mPicAdapter = new PicsOfGalleryAdapter(mPicList, this, null);
        }
        mGridView.setAdapter(mPicAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is passed as the index, so the detail page opens at the tapped
                // picture.
                Intent i = new Intent(GroupAlbumActivity.this, GroupAlbumPicDetailActivity.class);
                i.putExtra("index", position);
                i.putExtra("from_other", false);
                i.putExtra("is_user", true);
                i.putExtra("from_group_album", true);
                i.putExtra("gallery", mAlbumObj);
                startActivity(i);

            }

        });
        mAnimImageLoader = new ImageLoader(this);
        mScreenheight = getWindowManager().getDefaultDisplay().getHeight();
        // Identity 0 hides the delete control on post rows and any other value shows it;
        // showOperationUi likewise applies the invite and upload flags only for identity 0.
        if (mAlbumObj.identity == 0) {
            mPostAdapter.setShowPostDel(false);
        } else {
            mPostAdapter.setShowPostDel(true);
        }
        initPager();
        initSelectDialog();
        // onPostCreate requests the album info again, but while this request is pending the
        // in-flight flag makes that second call return early.
        if (mUpdateGroupInfo) {
            requestGroupAlbumInfo();
        }

    }

    private void initPager() {
        // Posts page first and grid page second, so pager positions equal TAB_POSTS_LIST and
        // TAB_PICS_LIST.
        mPagerAdapter = new TabPageIndicatorAdapter(new ArrayList<TabPageIndicatorAdapter.TitleViewPage>() {
            {
                add(new TabPageIndicatorAdapter.TitleViewPage(getString(R.string.group_album_tab_group), mListLayout));
                add(new TabPageIndicatorAdapter.TitleViewPage(getString(R.string.group_album_tab_list), mGridLayout));
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The selected position becomes the current tab before onPageChange reads it.
                mCurrentTabSelect = position;
                onPageChange();

            }
        });
    }

    private void initSelectDialog() {
        // Must run before addListener, because mPublishUpload is taken from this dialog below.
        mGroupAlbumOperationDialog =
                new GroupAlbumOperationDialog(this, mMenuMoreView,
                        new GroupAlbumOperationDialog.GroupAlbumMoreOperationListener() {
                            @Override
                            public void onGoToPublish() {
                                publishUploadClick(mMenuMoreView);
                            }

                            @Override
                            public void onGoToManger() {
                                Intent i = new Intent(GroupAlbumActivity.this, GroupAlbumSettingActivity.class);
                                i.putExtra("gallery", mAlbumObj);
                                startActivityForResult(i, REQUEST_CLOSE_ALBUM);
                            }

                            @Override
                            public void onGoToAdd() {
                                StatisticUtil.onEvent(getApplicationContext(), "群设置页", "添加群成员点击次数");
                                Intent i = new Intent(GroupAlbumActivity.this, GroupAlbumAddMemberActivity.class);
                                i.putExtra("gallery", mAlbumObj);
                                startActivity(i);
                            }
                        }
                );
        mGroupAlbumOperationDialog.initView();
        mPublishUpload = mGroupAlbumOperationDialog.mBtnPublish;
        // 选择发布来源（本地/云端）的对话框
        if (mAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            CharSequence[] items = new CharSequence[]{
                    getString(R.string.group_album_publish_from_local),
                    getString(R.string.group_album_publish_from_cloud),
                    getString(R.string.cancel)
            };
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Item order follows the items array: 0 local, 1 cloud, 2 cancel.
                    switch (which) {
                    case 0:
                        onButtonLocalClick();
                        break;
                    case 1:
                        onButtonCloudClick();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                    }
                }
            });
            mAlertDialog = builder.create();
            mAlertDialog.setTitle(R.string.options);
        }
    }

    private void onPageChange() {
        // The first visit to an empty tab loads its first page with the refresh flag set.
        // Returning to a filled posts tab restarts the cover animation; switching to the grid
        // stops it by passing a non-idle state.
        if (mCurrentTabSelect == TAB_POSTS_LIST) {
            if (mPostList.size() == 0) {
                mNeedListRefresh = true;
                getNetAlbumPosts(false);
            } else {
                handlePostListAnimation(mListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                mPostAdapter.prepare();
            }
        } else if (mCurrentTabSelect == TAB_PICS_LIST) {
            if (mPicList.size() == 0) {
                mNeedGridRefresh = true;
                getNetAlbumPics(false);
            } else {
                handlePostListAnimation(mListView, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                mPicAdapter.prepare();
            }
        }
    }

    /**
     * 绑定监听事件
     */
    @Override
    public void addListener() {
        super.addListener();
        mManagement.setOnClickListener(this);
        // Publishing opens the source chooser and closes the operation dropdown if it is open.
        mPublishUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishUploadClick(v);
                if (mGroupAlbumOperationDialog.isShowing()) {
                    mGroupAlbumOperationDialog.dismiss();
                }
            }
        });
        // Pull-to-refresh on either tab reloads that tab from page one and asks for the album info
        // again.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                refreshPicsData();
                requestGroupAlbumInfo();
            }
        });
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshPostData();
                requestGroupAlbumInfo();
            }
        });
        mMenuMoreView.setOnClickListener(this);
    }

    /**
     * Resets the helper's picture data before the network refresh; the result reaches
     * picsLoadedCallback and the observer's onChange.
     */
    public void refreshPicsData() {
        mGroupAlbumHelper.resetPicsData();
        mGroupAlbumHelper.refreshNetPicsData(mPullRefreshGridView, picsLoadedCallback);
    }

    /**
     * Same as refreshPicsData for the post list, reporting through postLoadedCallback.
     */
    public void refreshPostData() {
        mGroupAlbumHelper.resetPostData();
        mGroupAlbumHelper.refreshNetPostsData(mRefreshListView, postLoadedCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.d(TAG, "onCreateOptionsMenu");
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.d(TAG, "onOptionsItemSelected");
        // Home finishes the page; every item reports as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LogUtils.d(TAG, "onBackPressed");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the album picker started by onUnload: the chosen album comes back in
        // gallery_bundle, and the post at mCurrentPostItem is copied into it, with a toast for
        // success or failure.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getBundleExtra("gallery_bundle");
                AlbumObj ao = (AlbumObj)bundle.getSerializable("gallery");
                if (ao != null) {
                    GroupAlbumCopyPostReq req = new GroupAlbumCopyPostReq(mPostList.get(mCurrentPostItem).postId,
                            ao.albumId);
                    req.execute(new HttpRequest.OnResponseListener() {

                        @Override
                        public void onGetResponse(HttpResponse resp) {
                            if ((resp == null) || (resp.error != 0)) {
                                ToastUtils.show(R.string.group_album_save_to_cloud_album_fail);
                            } else {
                                ToastUtils.show(R.string.group_album_save_to_cloud_album_sucess);
                            }
                        }

                    });
                }
            }
        } else if (requestCode == REQUEST_CLOSE_ALBUM) {
            // The settings page asked to leave the album, so this page closes too.
            if (resultCode == RESULT_CODE_CLOSE_ALBUM) {
                finish();
            }
        } else if (requestCode == REQUEST_UPDATE_REPLY_NUM) {
            if (resultCode == RESULT_OK) {
                final int replyNum = data.getIntExtra("reply_num", 0);
                // Only the visible row's text is updated. The list's position counts the header
                // rows (pull-to-refresh) above the posts, and the child index is relative to the
                // first visible position. Example: post 7 under one header, first visible 5, is
                // child 3. A row scrolled off screen is left as it is.
                int firstItem = mListView.getFirstVisiblePosition();
                View itemView = mListView.getChildAt(mCurrentPostItem + mListView.getHeaderViewsCount() - firstItem);
                if (itemView == null) {
                    LogUtils.d(TAG, "get itemview null");
                    return;
                }
                final TextView replyTextView = (TextView)itemView.findViewById(R.id.post_reply);
                LogUtils.d(TAG, "item " + mCurrentPostItem + replyTextView.getText().toString());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A positive count is appended to the comment label; zero or less shows
                        // the label alone.
                        if (replyNum > 0) {
                            replyTextView.setText(getString(R.string.group_album_comment) + replyNum);
                        } else {
                            replyTextView.setText(getString(R.string.group_album_comment));
                        }
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "onActivityResult");
    }

    @Override
    public void onClick(View v) {
        // Clicks act only when no publish dialog is recorded or it reports no outside touch.
        if ((mPublishDialog == null) || (!mPublishDialog.isTouchOutside())) {
            if (v.getId() == mManagement.getId()) {
                Intent i = new Intent(this, GroupAlbumSettingActivity.class);
                i.putExtra("gallery", mAlbumObj);
                startActivityForResult(i, REQUEST_CLOSE_ALBUM);
            } else if (v.getId() == R.id.group_album_guide_layout) {
                removeGuide();
            } else if (v.getId() == R.id.menu_bar_btn_more) {
                int targetH = mMenuMoreView.getBottom();
                // Vertical offset for the dropdown: action bar height minus the button's bottom,
                // for example 96 minus 80 gives 16.
                int yoff = getSupportActionBar().getHeight() - targetH;
                mGroupAlbumOperationDialog.show(0, yoff);
            }
        }
    }

    /**
     * 获取群相册照片
     *
     * @param isReLoad 是否重新加载
     */
    public void getNetAlbumPics(boolean isReLoad) {
        // The visible progress bar serves as a busy flag: a second call during a load does
        // nothing, as does any call once the helper reports no next page.
        if (mGroupAlbumHelper.hasNextPicsPage() && (mGridProgressBar.getVisibility() != View.VISIBLE)) {
            mGridProgressBar.setVisibility(View.VISIBLE);
            mGroupAlbumHelper.getNetPicsData(isReLoad, picsLoadedCallback);
        }
    }

    /**
     * 获取群相册帖子
     *
     * @param isReload 是否重新加载
     */
    private void getNetAlbumPosts(boolean isReload) {
        // Same gate as getNetAlbumPics, using the list progress bar and the helper's post paging.
        if (mGroupAlbumHelper.hasNextPostPage() && (mListProgressBar.getVisibility() != View.VISIBLE)) {
            mListProgressBar.setVisibility(View.VISIBLE);
            mGroupAlbumHelper.getNetPostsData(isReload, postLoadedCallback);
        }
    }

    /**
     * listen for image thumb click, we should go to the next activity
     */

    @Override
    public void onImageClick(int itemPostion, int pic_pos) {
        LogUtils.d(TAG, "onImageClick itemPostion=" + itemPostion + ",pic_pos=" + pic_pos);
        // Out-of-range positions are ignored; negative positions are not checked here.
        if (mPostList == null) {
            return;
        }
        int size = mPostList.size();
        if (itemPostion >= size) {
            return;
        }
        if ((mPublishDialog == null) || (!mPublishDialog.isTouchOutside())) {
            StatisticUtil.onEvent(getApplicationContext(), "群相册内", "单张页点击次数");
            // The position stored in the helper is what onRestart scrolls back to.
            mGroupAlbumHelper.setmPostCurPostion(itemPostion);
            Intent i = new Intent(this, GroupAlbumPicDetailActivity.class);
            i.putExtra("index", pic_pos);
            i.putExtra("from_other", false);
            i.putExtra("is_user", true);
            i.putExtra("from_group_album_tab_post", true);
            i.putExtra("gallery", mAlbumObj);
            startActivity(i);
        }
    }

    @Override
    public void onGotoGridPage(int itemPostion) {
        LogUtils.d(TAG, "onGotoGridPage itemPostion=" + itemPostion);
        if (mPostList == null) {
            return;
        }
        int size = mPostList.size();
        if (itemPostion >= size) {
            return;
        }
        StatisticUtil.onEvent(getApplicationContext(), "群相册内", "查看全部点击次数");
        AlbumPostObj obj = mPostList.get(itemPostion);
        Intent i = new Intent(this, PicsOfGalleryActivity.class);
        i.putExtra("post_info", obj);
        i.putExtra("from_channel", PicsOfGalleryActivity.sFrom_grop_album_post);
        i.putExtra("gallery", mAlbumObj);
        // Stored so onRestart can scroll back to this post.
        mGroupAlbumHelper.setmPostCurPostion(itemPostion);
        startActivity(i);

    }

    @Override
    public void onDelPost(int itemPostion) {
        LogUtils.d(TAG, "onDelPost itemPostion=" + itemPostion);
        if (mPostList == null) {
            return;
        }
        int size = mPostList.size();
        if (itemPostion >= size) {
            return;
        }
        StatisticUtil.onEvent(getApplicationContext(), "群相册内", "删除点击次数");
        // The confirm callback reads this field when it fires, not the value at the time the
        // dialog was built.
        mCurrentPostItem = itemPostion;
        if (mWarningDialog == null) {
            mWarningDialog = new GroupAlbumCommonWarningDialog(this, R.string.group_album_delete_this_post,
                    new com.baidu.cloud.gallery.ui.dialog.AlertDialog.OnFinishListenr() {
                        @Override
                        public void onFinished(int err, String errMsg, Object obj) {
                            GroupAlbumDeletePostReq req =
                                    new GroupAlbumDeletePostReq(mPostList.get(mCurrentPostItem).postId);
                            req.execute(new HttpRequest.OnResponseListener() {
                                @Override
                                public void onGetResponse(HttpResponse resp) {
                                    if ((resp != null) && (resp.error == 0)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Removal from the helper runs on the main thread,
                                                // using the post index held when the response
                                                // arrives.
                                                mGroupAlbumHelper.removePost(mCurrentPostItem);
                                            }
                                        });
                                        ToastUtils.show(R.string.group_album_delete_sucess);
                                    } else {
                                        LogUtils.d(TAG, resp == null ? "resp == null" : resp.errorMsg);
                                        ToastUtils.showGroupAlbumError(resp);
                                    }
                                }
                            });
                        }
                    });
        }
        mWarningDialog.show();

    }

    @Override
    public void onUnload(int itemPostion) {
        LogUtils.d(TAG, "onUnload itemPostion=" + itemPostion);
        if (mPostList == null) {
            return;
        }
        int size = mPostList.size();
        if (itemPostion >= size) {
            return;
        }
        StatisticUtil.onEvent(getApplicationContext(), "群相册内", "转存点击次数");
        AlbumPostObj obj = mPostList.get(itemPostion);
        // Kept so onActivityResult knows which post to copy once the picker returns.
        mCurrentPostItem = itemPostion;
        Intent intent = new Intent(this, SelectAlbumActivity.class);
        intent.putExtra("justselect", true);
        intent.putExtra("channel", 2);
        intent.putExtra("need_permission", false);
        // Request code 1 routes the picked album to the copy branch of onActivityResult.
        startActivityForResult(intent, 1);

    }

    @Override
    public void onChange() {
        if (mRefreshListView != null) {
            // 停止刷新
            mRefreshListView.onRefreshComplete();
        }
        if (mPullRefreshGridView != null) {
            // 停止刷新
            mPullRefreshGridView.onRefreshComplete();
        }
        // Handles the post list when it is the current tab or flagged for refresh. Flagged: the
        // adapter is invalidated and the empty view is left to the load callback. Unflagged: the
        // empty view follows the list size and the adapter is prepared. The flag is cleared only
        // while the posts tab is current, so after onRestart the hidden tab keeps being refilled
        // on each change until it is visited.
        if ((mCurrentTabSelect == TAB_POSTS_LIST) || mNeedListRefresh) {// 帖子列表处理
            if (mPostList == null) {
                mPostList = new ArrayList<AlbumPostObj>();
            }
            mPostList.clear();
            // The list is refilled in place, since the adapter holds this same list object.
            mPostList.addAll(mGroupAlbumHelper.getPostGroupAlbumList());
            if (!mNeedListRefresh) {
                if (mPostList.size() == 0) {
                    showDataNUllLayout(TAB_POSTS_LIST, true);
                } else {
                    showDataNUllLayout(TAB_POSTS_LIST, false);
                }
            }
            if (mPostAdapter != null) {
                if (mNeedListRefresh) {
                    mPostAdapter.notifyDataSetInvalidated();
                } else {
                    mPostAdapter.prepare();
                }
            }
            if (isInitLoadAnima) {
                // Runs only once: the first pass waits ANIMATION_START_DELAY so rows are laid out
                // before children are inspected.
                isInitLoadAnima = !isInitLoadAnima;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handlePostListAnimation(mListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                    }
                }, ANIMATION_START_DELAY);
            }
            if (mNeedListRefresh) {
                if (mCurrentTabSelect == TAB_POSTS_LIST) {
                    mNeedListRefresh = !mNeedListRefresh;
                }
            }
        }
        // Same handling for the picture grid, with its own refresh flag and adapter.
        if (mCurrentTabSelect == TAB_PICS_LIST || mNeedGridRefresh) {// 照片列表处理
            if (mPicList == null) {
                mPicList = new ArrayList<PicInfo>();
            }
            mPicList.clear();
            mPicList.addAll(mGroupAlbumHelper.getPicsGroupAlbumList());
            if (!mNeedGridRefresh) {
                if (mPicList.size() == 0) {
                    showDataNUllLayout(TAB_PICS_LIST, true);
                } else {
                    showDataNUllLayout(TAB_PICS_LIST, false);
                }
            }
            if (mPicAdapter != null) {
                if (mNeedGridRefresh) {
                    mPicAdapter.notifyDataSetInvalidated();
                } else {
                    mPicAdapter.prepare();
                }
            }
            if (mNeedGridRefresh) {
                if (mCurrentTabSelect == TAB_PICS_LIST) {
                    // mNeedGridRefresh is true inside this branch, so this expression sets it to
                    // false.
                    mNeedGridRefresh = mNeedGridRefresh ? false : (true && mNeedGridRefresh);
                }
            }
        }
    }

    /**
     * 显示或者隐藏无数据界面
     *
     * @param position 标签页索引
     * @param isDataNull 是否无数据
     */
    public void showDataNUllLayout(int position, boolean isDataNull) {
        if (isDataNull) {
            if (position == TAB_PICS_LIST) {
                mGridDataNull.setVisibility(View.VISIBLE);
            } else if (position == TAB_POSTS_LIST) {
                mListDataNull.setVisibility(View.VISIBLE);
            }
        } else {
            if (position == TAB_PICS_LIST) {
                mGridDataNull.setVisibility(View.GONE);
            } else if (position == TAB_POSTS_LIST) {
                mListDataNull.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getTagString() {
        return TAG;
    }

    @Override
    public void execute() {
        // Asks for the next page of both tabs; each call does nothing when that tab has no next
        // page or is already loading.
        getNetAlbumPics(false);
        getNetAlbumPosts(false);
    }

    private int visibleLastIndex;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtils.d(TAG, "scrollState= " + scrollState);
        handlePostListAnimation(view, scrollState);
        handleLoadNextPage(view, scrollState);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Uses the list's own positions, which count header and footer rows just as the adapter
        // returned by getAdapter does. Example: first 3 with 5 visible gives 7.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

    }

    private void handleLoadNextPage(AbsListView view, int scrollState) {
        // 滚动到底部
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            || (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)) {
            if (view.getAdapter() != null) {
                if (view.getAdapter().getCount() == 0) {
                    return;
                }
            } else {
                return;
            }

            int itemsLastIndex = view.getAdapter().getCount() - 1; //数据集最后一项的索引
            if (visibleLastIndex == itemsLastIndex) {
                LogUtils.d(TAG, "post->handleLoadNextPage");
                // execute loads the next page of both tabs, not only the one that scrolled.
                execute();
            }
        }
    }

    private void handlePostListAnimation(AbsListView view, int scrollState) {

        // No children means no laid-out rows to inspect, as on resume before data has arrived.
        if (view.getChildCount() == 0) {
            LogUtils.w(TAG, "handlePostListAnimation() view.getChildCount() == 0");
            return;
        }

        // Idle: collect rows and schedule the runnable. Any other state records it and cancels
        // pending runs, so an in-flight load does not swap a picture.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mPostAnimationRunnable.setScrollState(scrollState);
            // 1.判断第一个可见和最后一个可见item,如果已经在集合里就播放动画，
            // 如果不在就重新找出超过五张图的item并加入集合中，第一个和最后一个要大部分显示在window上
            int firstVisibleItem = view.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
            if (firstVisibleItem < 0) {
                firstVisibleItem = 0;
            }
            int lastVisibleItem = view.getLastVisiblePosition() - mListView.getHeaderViewsCount();
            if (firstVisibleItem > lastVisibleItem) {
                LogUtils.w(
                        TAG,
                        "handlePostListAnimation firstVisibleItem > lastVisibleItem!!! firstVisibleItem="
                                + firstVisibleItem
                                + ",lastVisibleItem=" + lastVisibleItem);
                return;
            }

            if (mPostAdapter == null || mPostAdapter.getCount() == 0) {
                LogUtils.w(TAG, "handlePostListAnimation mPostAdapter.getCount() == 0!!!");
                return;
            }
            // The list's footer (pull-to-refresh loading frame) is counted as visible too.
            lastVisibleItem = Math.min(lastVisibleItem, mPostAdapter.getCount() - 1);
            // When both visible ends are already collected, the stored rows are reused and the
            // runnable is posted after 1.5 s instead of rebuilding the lists.
            if (mAnimaPostion.contains(firstVisibleItem) && mAnimaPostion.contains(lastVisibleItem)) {
                // 可见item已在集合中，1.5秒后播放动画
                mHandler.postDelayed(mPostAnimationRunnable, 1500);
                return;
            } else { // 判断可见item的动画，在滚动停止后做的
                if (mAnimaViewList.size() > 0) {
                    mAnimaViewList.clear();
                }
                if (mAnimaPostion.size() > 0) {
                    mAnimaPostion.clear();
                }
                // 首个可见item
                int childOffset = mListView.getHeaderViewsCount() - view.getFirstVisiblePosition();
                View firstChildView = view.getChildAt(firstVisibleItem + childOffset);
                if (firstChildView == null) {
                    LogUtils.w(TAG, "handlePostListAnimation() firstChildView == null,firstVisibleItem="
                                    + firstVisibleItem
                                    + ",lastVisibleItem="
                                    + lastVisibleItem
                    );
                    return;
                }
                // The end rows also need more than three quarters of their height on screen; rows
                // between them only need more than five covers.
                if ((isItemMoreFivePics(firstVisibleItem)) && (isViewShowWindowMost(firstChildView))) {
                    mAnimaViewList.add(firstChildView);
                    mAnimaPostion.add(firstVisibleItem);
                }
                if (firstVisibleItem + 1 < lastVisibleItem) {
                    // Only the rows strictly between the first and last are checked here; those
                    // two are handled separately.
                    for (int i = firstVisibleItem + 1; i < lastVisibleItem; i++) {
                        // The child index is the position plus the header rows, relative to the
                        // first visible row. Example: first 4, i = 6 gives child 2.
                        View childView = view.getChildAt(i + childOffset);
                        if (isItemMoreFivePics(i)) {
                            mAnimaViewList.add(childView);
                            mAnimaPostion.add(i);
                        }
                    }
                }
                // 最后一个可见item
                View lastChildView = view.getChildAt(lastVisibleItem + childOffset);
                if ((isItemMoreFivePics(lastVisibleItem)) && (isViewShowWindowMost(lastChildView))) {
                    mAnimaViewList.add(lastChildView);
                    mAnimaPostion.add(lastVisibleItem);
                }
                if ((mAnimaViewList != null) && (mAnimaViewList.size() != 0)) {
                    // 将播放动画加入队列中，延时2秒播放，做动画时确定是否可见（有可能中途删除了该item）
                    mHandler.postDelayed(mPostAnimationRunnable, 2000);
                }
            }
        } else {
            mPostAnimationRunnable.setScrollState(scrollState);
            mHandler.removeCallbacks(mPostAnimationRunnable); // 滚动时将动画移除队列让其停止
        }

    }

    // 判断View是否大部分显示在window上
    public static boolean isViewShowWindowMost(View iv) {
        int[] pos = new int[2];
        int height = iv.getHeight();
        iv.getLocationInWindow(pos);
        int top = pos[1];
        int bottom = top + height;
        if ((bottom <= (height * 3 / 4) && (top < 0))
            || ((top >= mScreenheight - (height * 3 / 4)) && (bottom > mScreenheight))) {
            return false;
        }
        return true; //默认可播放动画
    }

    /**
     * Only AlbumPostObj items count, and their coverPicList must be non-null, since its size is
     * read without a check; six or more covers return true.
     */
    public boolean isItemMoreFivePics(int itemPostion) {
        boolean isMoreFive = false;
        Object obj = mPostAdapter.getItem(itemPostion);
        if (obj instanceof AlbumPostObj) {
            AlbumPostObj albumPostObj = (AlbumPostObj)obj;
            if (albumPostObj.coverPicList.size() > 5) {
                isMoreFive = true;
            }
        }
        return isMoreFive;
    }

    /**
     * 设置发布状态
     *
     * @param state 发布状态
     */
    public void setPublishState(int state) {
        // Shows the view matching the state and hides the other two; an unknown state changes no
        // views, but the options menu is still invalidated.
        LogUtils.d("publish", "set  state is " + state);
        if (state == PUBLISH_STATE_RUNNING) {
            mPublishing.setVisibility(View.VISIBLE);
            mPublishFail.setVisibility(View.GONE);
            mPublish.setVisibility(View.GONE);

        } else if (state == PUBLISH_STATE_FAIL) {
            mPublishFail.setVisibility(View.VISIBLE);
            mPublish.setVisibility(View.GONE);
            mPublishing.setVisibility(View.GONE);

        } else if (state == PUBLISH_STATE_IDLE) {
            mPublishing.setVisibility(View.GONE);
            mPublishFail.setVisibility(View.GONE);
            mPublish.setVisibility(View.VISIBLE);

        }
        invalidateOptionsMenu();
    }

    public int getPublishState() {
        return mPublishState;
    }

    public ArrayList<PicInfo> getPicList() {
        return mPicList;
    }

    /**
     * 设置是需要重新刷新
     *
     * @param refresh 是否需要刷新 true 表示刷新，false表示不刷新
     */
    public void setRefreshNeeded(boolean refresh) {
        // Read in onRestart and cleared in onStart, which together reload both tabs when the user
        // comes back to this page.
        mNeedToRefresh = refresh;
    }

    /**
     * Shows the chooser between local and cloud publishing; the passed view is not read.
     */
    private void publishUploadClick(View v) {
        mAlertDialog.show();
    }

    public void onButtonLocalClick() {
        // The album travels in a bundle under gallery_bundle with the group id alongside, the same
        // extra layout that init reads.
        Intent i = new Intent(this, LocalAlbumActivity.class);
        i.putExtra("extra_type", 3);
        Bundle b = new Bundle();
        b.putSerializable("gallery", mAlbumObj);
        i.putExtra("gallery_bundle", b);
        i.putExtra("group_id", mGroupId);
        startActivity(i);
    }

    public void onButtonCloudClick() {
        Intent i = new Intent(this, CloudAlbumActivity.class);
        i.putExtra("group_id", mGroupId);
        startActivity(i);

    }

    @Override
    public void onGotoPostReply(int itemPostion) {
        LogUtils.d(TAG, "onDelPost itemPostion=" + itemPostion);
        if (mPostList == null) {
            return;
        }
        int size = mPostList.size();
        if (itemPostion >= size) {
            return;
        }
        // Stored so the reply count on this row can be updated when the comment page returns with
        // REQUEST_UPDATE_REPLY_NUM.
        mCurrentPostItem = itemPostion;
        AlbumPostObj obj = mPostList.get(itemPostion);

        Intent i = new Intent(this, GroupAlbumPicCommentActivity.class);
        i.putExtra("post_info", obj);
        startActivityForResult(i, REQUEST_UPDATE_REPLY_NUM);

    }

    /**
     * 获取群相册信息
     */
    public void requestGroupAlbumInfo() {
        // Needs the album id from init; an empty id or a request already in flight makes the call
        // return early.
        if (TextUtils.isEmpty(mGroupId)) {
            LogUtils.w(TAG, "requestGroupAlbumInfo TextUtils.isEmpty(mGroupId) == true");
            return;
        }
        if (isRequestGroupAlbumInfo) {
            LogUtils.d(TAG, "requestGroupAlbumInfo isRequestGroupAlbumInfo == true");
            return;
        }
        isRequestGroupAlbumInfo = true;
        GetUserGroupAlbumReq req = new GetUserGroupAlbumReq(mGroupId);
        req.execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                // Cleared before any check, so a null or failed response still allows the next
                // request.
                isRequestGroupAlbumInfo = false;
                if (resp == null || !(resp instanceof GetUserGroupAlbumResponse)) {
                    LogUtils.w(TAG, "requestGroupAlbumInfo resp == null || !(resp instanceof GetUserGroupAlbumResponse");
                    return;
                }
                GetUserGroupAlbumResponse response = (GetUserGroupAlbumResponse)resp;
                // A zero error code with the returned album shows the operation UI; other codes
                // are only logged.
                if (resp.error == 0) { // 显示操作菜单
                    AlbumObj obj = response.albumObj;
                    showOperationUi(obj);
                } else {
                    LogUtils.d(TAG, "error=" + resp.error + ",errorMsg=" + resp.errorMsg);

                }
            }
        });
    }

    /**
     * 显示提示
     */
    private void showMsg(Context context, String title, String desc) {
        ToastUtils.show(title);
    }

    /**
     * 显示添加群成员、发布操作
     *
     * @param obj 群相册信息
     */
    private void showOperationUi(AlbumObj obj) {
        // The more button appears for any non-null album. Only identity 0 applies the invite and
        // upload flags to the dropdown entries, where 0 hides an entry and any other value shows
        // it; other identities leave the entries as they were.
        if (obj != null) {
            showOperation(true);
            if (obj.identity == 0) {
                boolean isAllowInvite = (obj.isAllowInvite == 0) ? false : true;
                boolean isAllowPublish = (obj.isAllowUpload == 0) ? false : true;
                if (mGroupAlbumOperationDialog != null) {
                    mGroupAlbumOperationDialog.showAddMember(isAllowInvite);
                }
                if (mGroupAlbumOperationDialog != null) {
                    mGroupAlbumOperationDialog.showPublish(isAllowPublish);
                }
            } else {
                LogUtils.d(TAG, "showOperationUi() obj.identity=" + obj.identity);
            }
        }
    }

    /**
     * 设置更多操作按钮是否显示
     *
     * @param isShow true表示显示，false表示不显示
     */
    public void showOperation(boolean isShow) {
        if (isShow) {
            mMenuMoreView.setVisibility(View.VISIBLE);
        } else {
            mMenuMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding a tab's bar also reopens that tab's next-page gate in getNetAlbumPics or
     * getNetAlbumPosts; other positions change nothing.
     */
    public void hideProgressBar(int position) {
        if (position == TAB_POSTS_LIST) {
            mListProgressBar.setVisibility(View.GONE);
        } else if (position == TAB_PICS_LIST) {
            mGridProgressBar.setVisibility(View.GONE);
        }
    }
}
