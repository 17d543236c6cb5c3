/*
 * Feeds a list view with two kinds of rows. The main rows each show two album covers side by side,
 * and when the hot list has entries they are followed by one title row and one row per hot album.
 * getCount and getItemViewType share the same row arithmetic, where the main row count is half the
 * albums rounded up, and getView uses the resulting type to pick bindCommonItemView or
 * bindHotItemView. A cover comes from the inherited cache when present; otherwise a placeholder is
 * shown and a load is queued whose callback fades the image in on the UI thread, but only if the
 * view's tag still holds that album's key. The page mode given to the constructor decides which
 * activity a cover click opens and whether new-post badges are drawn, and free() drops the
 * context, placeholder and listener.
 */
package com.baidu.cloud.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloud.gallery.AlbumCoverSizeCalculator;
import com.baidu.cloud.gallery.GroupAlbumActivity;
import com.baidu.cloud.gallery.PicsOfGalleryActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.lib.ImageLoader;
import com.baidu.cloud.gallery.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupAlbumListAdapter extends ImageAdapter {

    /**
     * Page mode value that makes cover clicks open GroupAlbumActivity, zeroes the album's new-post
     * count on click and turns on the new-post badge.
     */
    public static final int FROM_GROUP_ALBUM_LIST = 1;
    /**
     * Page mode; stays -1 unless the four-argument constructor sets it, so the other constructors
     * never get group-list behaviour.
     */
    private int FROM_PAGE = -1;

    /**
     * View type returned for the single title row that sits directly after the main rows.
     */
    public final static int       HOT_GROUP_ALBUM_ITEM_VIEW_TYPE_TITLE = 1;
    /**
     * View type for each hot album row that follows the title row.
     */
    public final static int       HOT_GROUP_ALBUM_ITEM_VIEW_TYPE_CONTENT = 2;

    /**
     * Main albums; row r shows entries 2r and 2r+1.
     */
    private List<AlbumObj> mList;
    /**
     * Optional hot albums; null or empty means neither a title row nor hot rows are counted.
     */
    private ArrayList<AlbumObj> mHotList;
    private Context mContext;

    /**
     * Placeholder shown while a cover loads and used as the first layer of the fade-in; recycled
     * in free().
     */
    private Bitmap  mDefaultBitmap;
    /**
     * Supplies the shared cell size and image margins; the size is computed lazily in
     * getLayoutSize.
     */
    private AlbumCoverSizeCalculator mAlbumCoverSizeCalculator = new AlbumCoverSizeCalculator();

    private GalleryActionListener mGalleryActionListener;

    /**
     * Runs with FROM_PAGE still -1, so the else branch is taken; both branches decode the same
     * placeholder. No listener is set here, so hot rows react to no clicks and is_other is never
     * added to the intent.
     */
    public GroupAlbumListAdapter(Context context, List<AlbumObj> dataList) {
        mContext = context;
        mList = dataList;
        mImageLoader = new ImageLoader(mContext);
        if (FROM_PAGE == FROM_GROUP_ALBUM_LIST) {
            mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.album_bg_none);
        } else {
            mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.album_bg_none);
        }
    }

    /**
     * Leaves FROM_PAGE at -1, so covers open PicsOfGalleryActivity and no badges are drawn.
     */
    public GroupAlbumListAdapter(Context context, List<AlbumObj> dataList, GalleryActionListener albListener) {
        mContext = context;
        mList = dataList;
        mImageLoader = new ImageLoader(mContext);
        mGalleryActionListener = albListener;
        mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.album_bg_none);
    }

    /**
     * The only constructor that sets the page mode; pass FROM_GROUP_ALBUM_LIST to get group-list
     * behaviour.
     */
    public GroupAlbumListAdapter(Context context, List<AlbumObj> dataList, GalleryActionListener albListener, int fromPage) {
        mContext = context;
        mList = dataList;
        mImageLoader = new ImageLoader(mContext);
        mGalleryActionListener = albListener;
        FROM_PAGE = fromPage;
        if (FROM_PAGE == FROM_GROUP_ALBUM_LIST) {
            mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.album_bg_none);
        } else {
            mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.album_bg_none);
        }
    }

    @Override
    public int getCount() {
        // Starts from the main rows and then adds one title row plus one row per hot album.
        // Example: 5 albums give 3 main rows, and with 3 hot albums the total is 3 + 1 + 3 = 7.
        int count = getCountForMainData();
        if(mHotList != null && mHotList.size() > 0){
            count += 1;
            count += mHotList.size();
        }
        return count;
    }

    /**
     * Rounds up so an odd count still gets a last row with only the left cell: 5 albums give
     * (5+1)/2 = 3, while an empty or null list gives 0.
     */
    public int getCountForMainData(){
        return mList == null ? 0 : (mList.size()+1)/2;
    }

    /**
     * Adds two types for the hot title and hot content rows on top of whatever the parent
     * declares.
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 2;
    }

    /**
     * With 3 main rows and a non-empty hot list, position 3 is the title and positions 4 onward
     * are hot content; without hot albums every position falls through to the parent's type.
     */
    @Override
    public int getItemViewType(int position) {
        if (mHotList != null && mHotList.size() > 0 && position >= getCountForMainData()) {
            if (position == getCountForMainData()) {
                return HOT_GROUP_ALBUM_ITEM_VIEW_TYPE_TITLE;
            } else {
                return HOT_GROUP_ALBUM_ITEM_VIEW_TYPE_CONTENT;
            }
        }
        return super.getItemViewType(position);
    }


    /**
     * Indexes mList directly by position, returning null when the list is null or empty or the
     * position is past its end.
     */
    @Override
    public Object getItem(int position) {
        if (mList != null && mList.size() != 0 && position < mList.size()) {
            return mList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int itemViewType = getItemViewType(position);
        View view = null;
        if (itemViewType == HOT_GROUP_ALBUM_ITEM_VIEW_TYPE_CONTENT) {
            view = bindHotItemView(position, convertView, parent);
        } else if(itemViewType == HOT_GROUP_ALBUM_ITEM_VIEW_TYPE_TITLE){
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.group_album_list_hot_item, null);
            }
            // Returning true consumes the long press on the title row, so it triggers no further
            // long-click handling.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            view = convertView;
        }else{
            view = bindCommonItemView(position, convertView, parent);
        }
        return view;
    }

    /**
     * Inflates the hot layout only when no view is offered for reuse, and stores its holder as the
     * view tag. Because the list reuses views by view type, a reused view here comes from another
     * hot content row, so its tag is a HotViewHolder.
     */
    private View bindHotItemView(int position, View convertView, ViewGroup parent){
        View view = convertView;
        HotViewHolder hotHolder;

        if(convertView == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.group_album_list_hot_item_fragment, null);
            hotHolder = new HotViewHolder();
            hotHolder.initViewHolder(view);

            view.setTag(hotHolder);

        }else{
            hotHolder = (HotViewHolder)convertView.getTag();
        }

        bindHotItemViewData(hotHolder, position);
        return view;
    }

    private void bindHotItemViewData(HotViewHolder holder, int position){
        // Returning early leaves the reused view showing whatever it last displayed.
        if(mHotList == null || mHotList.size() == 0){
            return;
        }

        ImageView ivCover1 = holder.hotItemView1.ImageVcover;

        final int pos = position;
        // Turns the row position into an index in mHotList by skipping the main rows and the title
        // row: with 3 main rows, position 4 gives index 0 and position 6 gives index 2.
        final int index = position - getCountForMainData() -1;
        // The whole row reports both its list position and its hot-list index; nothing happens
        // when no listener was given.
        holder.hotItemView1.childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG, "hotGroupAlbumGotoNextPage()");
                if(mGalleryActionListener != null){
                    mGalleryActionListener.hotGroupAlbumGotoNextPage(pos, index, v);
                }
            }
        });

        // A position past the end of the hot list leaves the row's previous data in place.
        if (index < mHotList.size()) {
            bindRightAreaBg(holder.hotItemView1.rightAreaView, index);
            AlbumObj ao1 = mHotList.get(index);
            bindHotItemBaseData(holder.hotItemView1, ao1);
            bindPicData(ivCover1, ao1);
        }

    }

    /**
     * Sets a fixed color only for hot indices 0, 1 and 2; any other index leaves the background as
     * it was, which on a reused view is the previous row's color.
     */
    private void bindRightAreaBg(View rightAreaView, int index){
        if(index == 1){
            rightAreaView.setBackgroundColor(Color.parseColor("#337a86"));
        }else if(index == 2){
            rightAreaView.setBackgroundColor(Color.parseColor("#815595"));
        }else if(index == 0){
            rightAreaView.setBackgroundColor(Color.parseColor("#4e4f7a"));
        }
    }

    /**
     * Returns null once free() has cleared the context.
     */
    private Bitmap createBitmap(int resId){
        return mContext == null ? null : BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    /**
     * Appends a fixed unit suffix to the user and picture counts and puts a fixed label in front
     * of the announcement.
     */
    private void bindHotItemBaseData(HotItemView hotItem, AlbumObj ao){
        hotItem.TVTitle.setText(ao.name);
        hotItem.TVUserNum.setText(ao.usersNum + "人");
        hotItem.TVPicNum.setText(ao.num + "张");
        hotItem.TVAnn.setText("群公告：" + ao.ann);
    }

    private void bindPicData(final ImageView ivCover, final AlbumObj ao){
        // The cache key goes into the view's plain tag; the load callback compares against it to
        // tell whether the view has since been rebound to another album.
        String  key = ao.getImageCacheKey();
        ivCover.setTag(key);

        // The inherited hide flag blanks the cover without touching the cache or the loader.
        if (hide) {
            ivCover.setImageBitmap(null);
        } else {
            Bitmap bm = mCache.get(key);

            if (bm == null) {
                // The placeholder stays until the load finishes or the row is bound again.
                ivCover.setImageBitmap(mDefaultBitmap);

                ImageLoader.WorkItem item = new ImageLoader.WorkItem(ao, ivCover, 0, new ImageLoader.Callback() {
                    @Override
                    public void onFinished(final Bitmap bm) {
                        String tag = (String) ivCover.getTag();
                        if (tag == null) {
                            return;
                        }
                        final Context context = mContext;
                        // Drops the result when the view now shows another album, the bitmap is
                        // null or free() has cleared the context; the cast requires the adapter's
                        // context to be an Activity.
                        if (tag.equals(ao.getImageCacheKey()) && bm != null && context != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checks the tag again on the UI thread, because the view may
                                    // have been rebound between posting and running, and skips the
                                    // fade while fast scrolling.
                                    if (!mIsFastScrolling && ao.getImageCacheKey().equals(ivCover.getTag())) {
                                        BitmapDrawable imageDrawable = new BitmapDrawable(mContext.getResources(), bm);
                                        BitmapDrawable emptyDrawable = new BitmapDrawable(mContext.getResources(), mDefaultBitmap);
                                        // Cross-fades from the placeholder to the loaded cover
                                        // over 200 ms.
                                        TransitionDrawable fadeInDrawable = new TransitionDrawable(new Drawable[]{
                                                emptyDrawable,
                                                imageDrawable
                                        });
                                        ivCover.setImageDrawable(fadeInDrawable);
                                        fadeInDrawable.startTransition(200);
                                    }
                                    // Caches the bitmap even when the fade was skipped, so the
                                    // next bind of this album finds it in the cache.
                                    mCache.put(ao.getImageCacheKey(), bm);
                                }
                            });
                        }
                    }
                });

                // Nothing is queued during fast scrolling; the placeholder remains until the row
                // is bound again.
                if (!mIsFastScrolling)
                    mImageLoader.enQueue(item);
            } else {
                ivCover.setImageBitmap(bm);
            }
        }
    }

    /**
     * Builds a two-cell row. Cell size and image margins are applied only to freshly inflated
     * views, because reused views keep the layout params they got when they were created.
     */
    private View bindCommonItemView(int position, View convertView, ViewGroup parent){
        View view = convertView;
        ViewHolder holder;
        boolean needInitMeasure = false;

        if(convertView == null){
            needInitMeasure = true;
        }

        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.group_album_list_item, null);
            holder = new ViewHolder();
            holder.initViewHolder(view);
            holder.showAlbumViews();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Fetched on every bind so the calculator has computed its size before the first use.
        int[] layout_size = getLayoutSize();

        if(needInitMeasure){
            holder.childView1.setLayoutParams(new LinearLayout.LayoutParams(layout_size[0], layout_size[1]));
            View imageview1 = holder.childView1.findViewById(R.id.iv_albums_cover);
            mAlbumCoverSizeCalculator.setImageMargin(imageview1);

            holder.childView2.setLayoutParams(new LinearLayout.LayoutParams(layout_size[0], layout_size[1]));
            View imageview2 = holder.childView2.findViewById(R.id.iv_albums_cover);
            mAlbumCoverSizeCalculator.setImageMargin(imageview2);
        }

        setContent(holder, position);

        // The delete icons are hidden on every bind, whatever state the reused view was in.
        holder.IvItemDelete1.setVisibility(View.INVISIBLE);
        holder.IvItemDelete2.setVisibility(View.INVISIBLE);
        return view;
    }



    /**
     * initViewHolder fills in only hotItemView1, and binding uses only that one; hotItemView2 and
     * hotItemView3 stay null.
     */
    class HotViewHolder{
        HotItemView hotItemView1;
        HotItemView hotItemView2;
        HotItemView hotItemView3;

        private void initViewHolder(View v){
            hotItemView1 = new HotItemView();
            // The whole inflated row is the click target for the hot album.
            hotItemView1.childView = v;
            hotItemView1.ImageVcover = (ImageView) v.findViewById(R.id.hot_item_cover);
            hotItemView1.TVTitle = (TextView) v.findViewById(R.id.hot_item_name);
            hotItemView1.TVUserNum = (TextView) v.findViewById(R.id.hot_item_user_num);
            hotItemView1.TVPicNum = (TextView) v.findViewById(R.id.hot_item_pic_num);
            hotItemView1.TVAnn = (TextView) v.findViewById(R.id.hot_item_ann);
            hotItemView1.rightAreaView = v.findViewById(R.id.bg_hot_item_right_area);
        }

    }

    class HotItemView{
        View childView;
        View rightAreaView;
        ImageView ImageVcover;
        TextView TVTitle;
        TextView TVUserNum;
        TextView TVPicNum;
        TextView TVAnn;
    }

    /**
     * Holds the left (suffix 1) and right (suffix 2) cells of a main row.
     */
    class ViewHolder {
        View childView1;
        View childView2;

        ImageView ImageVcover1;
        ImageView ImageVcover2;
        ImageView IvItemDelete1;
        ImageView IvItemDelete2;
        TextView TextVName1;
        TextView TextVName2;

        View ViewAlbumBg1;
        View ViewAlbumBg2;

        TextView tvItemNewNum1;
        TextView tvItemNewNum2;

        private void initViewHolder(View v) {
            //left
            childView1 = v.findViewById(R.id.group_album_list_item_1);
            ImageVcover1 = (ImageView) childView1.findViewById(R.id.iv_albums_cover);
            IvItemDelete1 = (ImageView) childView1.findViewById(R.id.iv_item_delete);
            TextVName1 = (TextView) childView1.findViewById(R.id.tv_albums_name);
            ViewAlbumBg1 = childView1.findViewById(R.id.iv_album_bg);
            tvItemNewNum1 = (TextView) childView1.findViewById(R.id.tv_item_new_num);

            //right
            childView2 = v.findViewById(R.id.group_album_list_item_2);
            ImageVcover2 = (ImageView) childView2.findViewById(R.id.iv_albums_cover);
            IvItemDelete2 = (ImageView) childView2.findViewById(R.id.iv_item_delete);
            TextVName2 = (TextView) childView2.findViewById(R.id.tv_albums_name);
            ViewAlbumBg2 = childView2.findViewById(R.id.iv_album_bg);
            tvItemNewNum2 = (TextView) childView2.findViewById(R.id.tv_item_new_num);
        }

        /**
         * Called once after inflation; setContentChild1 and setContentChild2 set the same views
         * visible again on every bind.
         */
        private void showAlbumViews() {
            ViewAlbumBg1.setVisibility(View.VISIBLE);
            TextVName1.setVisibility(View.VISIBLE);

            ViewAlbumBg2.setVisibility(View.VISIBLE);
            TextVName2.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Computes the sizes on first use, when the width slot is still 0, then returns the array with
     * the cell width at index 0 and its height at index 1.
     */
    private int[] getLayoutSize() {
        int[] layout_Size = mAlbumCoverSizeCalculator.getLayoutSize();
        if (layout_Size[0] == 0) {
            mAlbumCoverSizeCalculator.calculateAlbumMeasure(mContext);
        }
        return mAlbumCoverSizeCalculator.getLayoutSize();
    }

    /**
     * Stores the list and then calls the inherited prepare().
     */
    public void setHotListAndRefresh(ArrayList<AlbumObj> list){
        setHotList(list);
        prepare();
    }

    /**
     * Keeps the caller's list object itself and triggers no refresh; later changes to that list
     * change getCount directly.
     */
    public void setHotList(ArrayList<AlbumObj> list){
        mHotList = list;
    }

    /**
     * Row pos shows album 2*pos on the left and 2*pos+1 on the right. Example: with 5 albums, row
     * 2 shows index 4 on the left and hides the right cell because index 5 is past the end.
     */
    private void setContent(final ViewHolder holder, int pos) {
        setContentChild1(holder, pos);
        setContentChild2(holder, pos);
    }

    private void setContentChild1(final ViewHolder holder, int pos){
        ImageView ivCover = holder.ImageVcover1;
        int     curPos = pos * 2;
        // An index past the list hides the cell with GONE; otherwise VISIBLE must be set, because
        // a reused view may have had the cell hidden.
        if ( curPos >= mList.size()) {
            LogUtils.d(TAG, "setContentChild1 curPos >= mList.size()");
            holder.childView1.setVisibility(View.GONE);
            return;
        } else {
            holder.childView1.setVisibility(View.VISIBLE);
        }

        final AlbumObj ao = mList.get(curPos);
        holder.ViewAlbumBg1.setVisibility(View.VISIBLE);
        holder.TextVName1.setVisibility(View.VISIBLE);

        // A click passes the album as a Serializable inside a bundle. In group-list mode the
        // target becomes GroupAlbumActivity and the album's newPostNum is zeroed, so its badge
        // disappears the next time the row is bound.
        ivCover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, PicsOfGalleryActivity.class);
                if (FROM_PAGE == FROM_GROUP_ALBUM_LIST) {
                    intent.setClass(mContext, GroupAlbumActivity.class);
                    ao.newPostNum = 0;
                }
                Bundle b = new Bundle();
                b.putSerializable("gallery", ao);
                intent.putExtra("gallery_bundle", b);
                // is_other is added only when a listener was supplied.
                if (mGalleryActionListener != null) {
                    intent.putExtra("is_other", mGalleryActionListener.isOther());
                }
                mContext.startActivity(intent);
            }
        });

        // Returning false leaves the long press unconsumed.
        ivCover.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // Keyed tag marking this as the left cell; it is stored separately from the plain tag that
        // later holds the cache key, so neither overwrites the other.
        ivCover.setTag(R.id.tag_item_child_index, 0);
        int ao_num = ao.num;
        // Caps the displayed picture count: 12000 shows as "9999+", while 9999 shows as it is.
        String ao_num_text = ao_num > 9999 ? "9999+" : (ao_num + "");
        holder.TextVName1.setText(ao.name+ "(" +ao_num_text + ")");

        // Badges are handled only in group-list mode; in other modes the badge view keeps whatever
        // visibility it already has.
        if (FROM_PAGE == FROM_GROUP_ALBUM_LIST) {
            int num = ao.newPostNum;
            // Positive values show the badge; 0 and all negatives, including -1, hide it.
            if (num != -1) {
                if (num > 0) {
                    holder.tvItemNewNum1.setVisibility(View.VISIBLE);
                    String showNum = "" + num;
                    // Counts above 99 show a fixed string resource parsed as HTML instead of the
                    // number: 150 shows the resource, 42 shows "42".
                    if (num > 99) {
                        holder.tvItemNewNum1.setText(Html.fromHtml(mContext.getResources().getString(R.string.group_album_list_new_num_99)));
                    } else {
                        holder.tvItemNewNum1.setText(showNum);
                    }

                } else {
                    holder.tvItemNewNum1.setVisibility(View.GONE);

                }
            } else {
                holder.tvItemNewNum1.setVisibility(View.GONE);
            }
        }


        String  key = ao.getImageCacheKey();
        ivCover.setTag(key);

        if (hide) {
                ivCover.setImageBitmap(null);
        } else {
            // For a non-local album whose id matches the stored receive-album id, a fixed receive
            // image is set and a load is queued with an empty callback, so this request never
            // updates the view. It is queued even during fast scrolling, and albumId must be
            // non-null for any non-local album reaching here.
            if (!ao.isLocal && (ao.albumId.equals(UserInfo.getReceiveAlbumId(mContext)))) {
                    ivCover.setImageResource(R.drawable.gallary_bg_receive);
                    ImageLoader.WorkItem item = new ImageLoader.WorkItem(ao, ivCover, 0, new ImageLoader.Callback() {

                        @Override
                        public void onFinished(Bitmap bm) {
                        }
                    });
                    mImageLoader.enQueue(item);
                }
            // The cache lookup then sets the cover again, either from the cache or with the
            // placeholder.
            Bitmap bm = mCache.get(key);

            if (bm == null) {
                LogUtils.d("sina", "bm is null");
                if (FROM_PAGE == FROM_GROUP_ALBUM_LIST) {
                    ivCover.setImageBitmap(mDefaultBitmap);
                } else {
                    ivCover.setImageBitmap(mDefaultBitmap);
                }

                ImageLoader.WorkItem item = new ImageLoader.WorkItem(ao, ivCover, 0, new ImageLoader.Callback() {

                    @Override
                    public void onFinished(final Bitmap bm) {
                        String tag = (String) ivCover.getTag();
                        if (tag == null) {
                            return;
                        }
                        final Context context = mContext;
                        // Same checks as in bindPicData: the key must still match, the bitmap must
                        // be non-null and the context not yet cleared; the context must be an
                        // Activity.
                        if (tag.equals(ao.getImageCacheKey()) && bm != null && context != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (!mIsFastScrolling && ao.getImageCacheKey().equals(ivCover.getTag())) {
                                        // If free() ran after the post, the bitmap is shown
                                        // without a fade, and the cache is still updated in that
                                        // case.
                                        if (mContext != null) {
                                        	BitmapDrawable imageDrawable = new BitmapDrawable(mContext.getResources(), bm);
                                            BitmapDrawable emptyDrawable = new BitmapDrawable(mContext.getResources(), mDefaultBitmap);
                                            TransitionDrawable fadeInDrawable = new TransitionDrawable(new Drawable[] { emptyDrawable, imageDrawable });
                                            ivCover.setImageDrawable(fadeInDrawable);
                                            fadeInDrawable.startTransition(200);
                                        } else {
                                        	ivCover.setImageBitmap(bm);
                                        }
                                    }
                                    mCache.put(ao.getImageCacheKey(), bm);
                                }
                            });
                        }
                    }
                });
                // As with hot rows, nothing is queued while fast scrolling.
                if (!mIsFastScrolling)
                    mImageLoader.enQueue(item);
            } else {
                 ivCover.setImageBitmap(bm);
            }
        }
    }

    /**
     * Right-cell counterpart of setContentChild1, showing index 2*pos+1; on the last row of an
     * odd-sized list this cell is hidden.
     */
    private void setContentChild2(final ViewHolder holder, int pos){
        ImageView ivCover = holder.ImageVcover2;
        int     curPos = pos * 2 + 1;
        if (curPos >= mList.size()) {
            holder.childView2.setVisibility(View.GONE);
            LogUtils.d(TAG, "setContentChild2 curPos >= mList.size()");
            return;
        } else {
            holder.childView2.setVisibility(View.VISIBLE);
        }

        final AlbumObj ao = mList.get(curPos);
        holder.ViewAlbumBg2.setVisibility(View.VISIBLE);
        holder.TextVName2.setVisibility(View.VISIBLE);

        ivCover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, PicsOfGalleryActivity.class);
                if (FROM_PAGE == FROM_GROUP_ALBUM_LIST) {
                    intent.setClass(mContext, GroupAlbumActivity.class);
                    ao.newPostNum = 0;
                }
                Bundle b = new Bundle();
                b.putSerializable("gallery", ao);
                intent.putExtra("gallery_bundle", b);
                if (mGalleryActionListener != null) {
                    intent.putExtra("is_other", mGalleryActionListener.isOther());
                }
                mContext.startActivity(intent);

            }
        });
        ivCover.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // Keyed tag 1 marks this as the right cell.
        ivCover.setTag(R.id.tag_item_child_index, 1);
        int ao_num = ao.num;
        String ao_num_text = ao_num > 9999 ? "9999+" : (ao_num + "");
        holder.TextVName2.setText(ao.name+ "(" +ao_num_text + ")");
        if (FROM_PAGE == FROM_GROUP_ALBUM_LIST) {
            int num = ao.newPostNum;
            // Same badge rule as the left cell: only positive counts show, and counts above 99
            // show the fixed resource.
            if (num != -1) {
                if (num > 0) {
                    holder.tvItemNewNum2.setVisibility(View.VISIBLE);
                    String showNum = "" + num;
                    if (num > 99) {
                        holder.tvItemNewNum2.setText(Html.fromHtml(mContext.getResources().getString(R.string.group_album_list_new_num_99)));
                    } else {
                        holder.tvItemNewNum2.setText(showNum);
                    }

                } else {
                    holder.tvItemNewNum2.setVisibility(View.GONE);

                }
            } else {
                holder.tvItemNewNum2.setVisibility(View.GONE);
            }
        }
        String  key = ao.getImageCacheKey();
        ivCover.setTag(key);

        if (hide) {
                ivCover.setImageBitmap(null);
        } else {
            // Same receive-album handling as the left cell, including queuing during fast
            // scrolling.
            if (!ao.isLocal && (ao.albumId.equals(UserInfo.getReceiveAlbumId(mContext)))) {
                ivCover.setImageResource(R.drawable.gallary_bg_receive);
                ImageLoader.WorkItem item = new ImageLoader.WorkItem(ao, ivCover, 0, new ImageLoader.Callback() {

                    @Override
                    public void onFinished(Bitmap bm) {
                    }
                });
                mImageLoader.enQueue(item);
            }
            Bitmap bm = mCache.get(key);
            if (bm == null) {
                LogUtils.d("sina", "bm is null");
                if (FROM_PAGE == FROM_GROUP_ALBUM_LIST) {
                    ivCover.setImageBitmap(mDefaultBitmap);
                } else {
                    ivCover.setImageBitmap(mDefaultBitmap);
                }
                ImageLoader.WorkItem item = new ImageLoader.WorkItem(ao, ivCover, 0, new ImageLoader.Callback() {

                    @Override
                    public void onFinished(final Bitmap bm) {
                        String tag = (String) ivCover.getTag();
                        if (tag == null) {
                            return;
                        }
                        final Context context = mContext;
                        if (tag.equals(ao.getImageCacheKey()) && bm != null && context != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Unlike the left cell, a cleared context here skips both the
                                    // fade and the cache update.
                                    if (null != mContext) {
                                        if (!mIsFastScrolling && ao.getImageCacheKey().equals(ivCover.getTag())) {
                                            BitmapDrawable imageDrawable = new BitmapDrawable(mContext.getResources(), bm);
                                            BitmapDrawable emptyDrawable = new BitmapDrawable(mContext.getResources(), mDefaultBitmap);
                                            TransitionDrawable fadeInDrawable = new TransitionDrawable(new Drawable[] { emptyDrawable, imageDrawable });
                                            ivCover.setImageDrawable(fadeInDrawable);
                                            fadeInDrawable.startTransition(200);
                                        }
                                        mCache.put(ao.getImageCacheKey(), bm);
                                    }
                                }
                            });
                        }
                    }
                });
                if (!mIsFastScrolling)
                    mImageLoader.enQueue(item);
            } else {
                ivCover.setImageBitmap(bm);
            }
        }
    }



    /**
     * Clearing mContext makes pending load callbacks drop their results. The placeholder is
     * recycled only if it is still live, and mDefaultBitmap is set to null only in that case.
     */
    @Override
    public void free() {
        mContext = null;
        if (mDefaultBitmap != null) {
            if (!mDefaultBitmap.isRecycled()) {
                mDefaultBitmap.recycle();
                mDefaultBitmap = null;
            }
        }
        mGalleryActionListener = null;
    }

    /**
     * Callbacks to the adapter's host: isOther supplies the is_other intent extra, and
     * hotGroupAlbumGotoNextPage receives the clicked hot row's list position and its index within
     * the hot list.
     */
    public interface GalleryActionListener {
        public void onCreateAlbum();
        public boolean isOther();
        public void hotGroupAlbumGotoNextPage(int position, int positionInHotList, View v);
    }
}
