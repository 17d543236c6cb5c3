/*
 * Shows group-album posts as list rows, with the row layout picked by how many cover pictures a
 * post has (one to five; longer lists show only the first five). getView inflates or reuses a row,
 * then bindBaseData fills the title, date, author, reply count and buttons, and bindImageData
 * fills the picture cells through bindImageViewData and bindPic. bindPic shows a placeholder
 * first, uses the inherited cache when it can, and otherwise queues a download whose callback
 * fades the picture in on the UI thread. Clicks on rows and images go back to one
 * OnGroupAlbumOperationListener as list positions. free() drops the context and resources, and
 * late download callbacks check for that before touching views.
 */
package com.baidu.cloud.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.AlbumPostObj;
import com.baidu.cloud.gallery.data.PicUrlBean;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.lib.ImageLoader;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.baiducamera.album.ImageViewTag;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 群相册adapter
 */
public class GroupAlbumAdapter extends ImageAdapter implements View.OnClickListener {

	private Context mContext;
	private String TAG = "GroupAlbumAdapter";

	private LayoutInflater inflater;
	/**
	 * Stored as given, not copied, so clear() also empties the caller's list and later changes by
	 * the caller appear after notifyDataSetChanged.
	 */
	private List<AlbumPostObj> mList;
	/**
	 * Each view-type value equals the number of cover cells its layout shows, so getItemViewType
	 * can return the capped cover count directly.
	 */
	private static final int ITEM_VIEW_ONE = 1;
	private static final int ITEM_VIEW_TWO = 2;
	private static final int ITEM_VIEW_THREE = 3;
	private static final int ITEM_VIEW_FOUR = 4;
	private static final int ITEM_VIEW_FIVE = 5;

	private static final int ITEM_VIEW_TYPE_COUNT = 5;
	/**
	 * if show post delete button
	 */
	private boolean isShowPostDel;

	public class ViewHolder {
		/**
		 * post name
		 */
		public TextView postName;
		/**
		 * post date
		 */
		public TextView postDate;
		/**
		 * post row grid
		 */
		public FrameLayout postRowGrid;
		public TextView postUnload;
		public TextView postDel;
		/** goto post pho grid page  */
		public View postGotoGrid;
		/** post user name */
		public TextView postUserName;
		/** post reply num */
		public TextView postReply;

	}

	private OnGroupAlbumOperationListener mOnGroupAlbumOperationListener;

	/**
	 * Placeholder shown in every picture cell until its image arrives, and the starting frame of
	 * the fade-in.
	 */
	private Bitmap mDefaultBitmap;
	private Drawable mBgRight, mBgMid;

	/**
	 * The adapter creates its own ImageLoader and decodes the placeholder once, here; they are
	 * shared by every row.
	 */
	public GroupAlbumAdapter(Context context, ArrayList<AlbumPostObj> albums, OnGroupAlbumOperationListener l) {
		this.mContext = context;
		this.mList = albums;
		this.mOnGroupAlbumOperationListener = l;
		this.inflater = LayoutInflater.from(mContext);
		this.mImageLoader = new ImageLoader(mContext);
		mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.album_bg_none);
	}

	/**
	 * @param l
	 *            the mOnGroupAlbumOperationListener to set
	 */
	public void setOnGroupAlbumOperationListener(OnGroupAlbumOperationListener l) {
		this.mOnGroupAlbumOperationListener = l;
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AlbumPostObj getItem(int position) {
		// When the entry is an AlbumObj its name and current load URL are logged; the same entry
		// is returned either way.
		Object obj = mList.get(position);
		if (obj instanceof AlbumObj) {
			AlbumObj albumObj = (AlbumObj) obj;
			LogUtils.w("xxxx", "albumObj=" + albumObj.name + "," + albumObj.mCurrentLoadUrl);
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Android needs every value from getItemViewType to lie in 0..count-1, so this count must
	 * exceed the largest type, 5, and also cover the value the superclass returns for posts
	 * without covers.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		// The type is the cover count capped at five: a post with 7 covers gets ITEM_VIEW_FIVE,
		// one with 2 gets ITEM_VIEW_TWO. A null post or an empty cover list falls through to the
		// superclass.
		AlbumPostObj data = getItem(position);
		if (data != null) {
			int fileSize = data.coverPicList.size();
			if (fileSize > 0) {
				if (fileSize >= 5) {
					fileSize = 5;
				}
				switch (fileSize) {
				case 1:
					return ITEM_VIEW_ONE;
				case 2:
					return ITEM_VIEW_TWO;
				case 3:
					return ITEM_VIEW_THREE;
				case 4:
					return ITEM_VIEW_FOUR;
				case ITEM_VIEW_FIVE:
					return ITEM_VIEW_FIVE;
				}
			}
		}
		return super.getItemViewType(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;
		// A recycled convertView is assumed to carry a ViewHolder in its tag and to come from a
		// row of the same type, which Android's type-based recycling provides.
		if (convertView == null) {

			convertView = _inflaterItemViewForType(type);

			holder = new ViewHolder();
			holder.postName = (TextView) convertView.findViewById(R.id.post_name);
			holder.postDate = (TextView) convertView.findViewById(R.id.post_date);
			holder.postRowGrid = (FrameLayout) convertView.findViewById(R.id.post_row_grid);
			holder.postUnload = (TextView) convertView.findViewById(R.id.post_unload);
			holder.postDel = (TextView) convertView.findViewById(R.id.post_del);
			holder.postGotoGrid = convertView.findViewById(R.id.post_goto_grid);
			holder.postUserName = (TextView) convertView.findViewById(R.id.post_user_name);
			holder.postReply = (TextView) convertView.findViewById(R.id.post_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text and buttons are bound before the pictures; both read the post at the same position.
		bindBaseData(holder, position);
		bindImageData(holder, position, type);

		return convertView;
	}

	private void bindImageData(ViewHolder holder, int position, int type) {
		// Types without a case here, such as the superclass value for posts without covers, leave
		// the grid unbound.
		switch (type) {
		case ITEM_VIEW_ONE:
		case ITEM_VIEW_TWO:
			_createOneOrTwoLayout(position, type, holder.postRowGrid);
			break;
		case ITEM_VIEW_THREE:
			_createGridLayout(position, type, holder.postRowGrid);
			break;
		case ITEM_VIEW_FOUR:
			_createGridLayout(position, type, holder.postRowGrid);
			break;
		case ITEM_VIEW_FIVE:
			_createGridLayout(position, type, holder.postRowGrid);
			break;
		}
	}

	/**
	 * num is the view type, 1 or 2; each cell's ImageView hash code goes into a list that is then
	 * stored as the grid's tag.
	 */
	private void _createOneOrTwoLayout(int postPos, int num, FrameLayout postRowGrid) {
		if (num == 1) {
			PicUrlBean pic = getItem(postPos).coverPicList.get(0);
			ImageView iv = (ImageView) postRowGrid.findViewById(R.id.post_one_layout_iv_1);

			ArrayList<Integer> hashList = new ArrayList<Integer>();
			bindImageViewData(pic, iv, postPos, 0, hashList, true);

			postRowGrid.setTag(hashList);
		} else if (num == 2) {

			ArrayList<PicUrlBean> piclist = getItem(postPos).coverPicList;

			ArrayList<Integer> hashList = new ArrayList<Integer>();

			bindImageViewData(piclist.get(0), (ImageView) postRowGrid.findViewById(R.id.post_two_layout_iv_1), postPos,
					0, hashList, true);

			bindImageViewData(piclist.get(1), (ImageView) postRowGrid.findViewById(R.id.post_two_layout_iv_2), postPos,
					1, hashList, true);

			postRowGrid.setTag(hashList);
		}
	}

	private View _inflaterItemViewForType(final int type) {
		View view = null;
		switch (type) {
		case ITEM_VIEW_ONE:
		// Unknown types fall back to the one-picture layout. Rows are inflated without a parent,
		// so the root layout params from the XML are not applied.
		default:
			view = inflater.inflate(R.layout.group_album_post_item_one, null);
			break;
		case ITEM_VIEW_TWO:
			view = inflater.inflate(R.layout.group_album_post_item_two, null);
			break;
		case ITEM_VIEW_THREE:
			view = inflater.inflate(R.layout.group_album_post_item_three, null);
			break;
		case ITEM_VIEW_FOUR:
			view = inflater.inflate(R.layout.group_album_post_item_four, null);
			break;
		case ITEM_VIEW_FIVE:
			view = inflater.inflate(R.layout.group_album_post_item_five, null);
			break;
		}
		return view;
	}

	private void bindBaseData(ViewHolder holder, int position) {
		AlbumPostObj data = getItem(position);
		if (data != null) {
			// A title that is null, blank or the literal text "null" is replaced by the default
			// album name; in both cases the picture count is formatted into the title string.
			if (data.postTitle == null || "".equals(data.postTitle.trim()) || "null".equals(data.postTitle.trim())) {
				holder.postName.setText(mContext.getString(R.string.group_album_post_title, mContext.getResources()
						.getString(R.string.group_album_default_name), data.picsNum));
			} else {
				holder.postName.setText(mContext.getString(R.string.group_album_post_title, data.postTitle,
						data.picsNum));
			}
			holder.postDate.setText(data.createTimeFormat);
			// The grid shows at most five covers, so the "see all" link appears only when more
			// exist.
			if (data.coverPicList.size() > 5) {
				holder.postGotoGrid.setVisibility(View.VISIBLE);
				holder.postGotoGrid.setTag(position);
				holder.postGotoGrid.setOnClickListener(this);
			} else {
				holder.postGotoGrid.setVisibility(View.GONE);
			}

			if (data.replyNum > 0) {
				holder.postReply.setText(mContext.getString(R.string.group_album_comment) + data.replyNum);
			} else {
				holder.postReply.setText(mContext.getString(R.string.group_album_comment));
			}

			// Every button gets its list position as tag; onClick reads it back as an Integer.
			holder.postUnload.setTag(position);
			holder.postUnload.setOnClickListener(this);

			holder.postDel.setTag(position);
			holder.postDel.setOnClickListener(this);

			holder.postReply.setTag(position);
			holder.postReply.setOnClickListener(this);

			if (!TextUtils.isEmpty(data.userName)) {
				holder.postUserName.setText(data.userName);
			} else {
				holder.postUserName.setText("");
			}

			// The encrypted user id is cached in the static NetworkHolder field and loaded from
			// UserInfo only while that cache is empty.
			String crypted_uid = NetworkHolder.crypedUid;
			if (TextUtils.isEmpty(crypted_uid)) {
				crypted_uid=UserInfo.getCrypedUid(mContext);
				NetworkHolder.crypedUid=crypted_uid;
			}
			// Delete is shown for every post when isShowPostDel is set, otherwise only on posts
			// whose userId matches the current user; the unload button's background changes to
			// match.
			if (isShowPostDel || (!TextUtils.isEmpty(crypted_uid) && crypted_uid.equals(data.userId))) {
				LogUtils.d(TAG, "NetworkHolder.user_sid= " + crypted_uid + ",obj.userId = " + data.userId);
				holder.postDel.setVisibility(View.VISIBLE);
				refreshBottomBtnBg(holder, false);
			} else {
				holder.postDel.setVisibility(View.GONE);
				refreshBottomBtnBg(holder, true);
			}
		}
	}

	private void refreshBottomBtnBg(ViewHolder holder, boolean isHideRight) {
		// Both backgrounds are loaded once; each row gets its own copy of them.
		if (mBgRight == null) {
			mBgRight = createDrawable(R.drawable.bg_group_album_right);
		}
		if (mBgMid == null) {
			mBgMid = createDrawable(R.drawable.bg_group_album_mid);
		}
		// With delete hidden, unload is the last button on the right, so it takes the right-edge
		// background; otherwise the middle one.
		if (isHideRight) {
			holder.postUnload.setBackgroundDrawable(mBgRight.getConstantState().newDrawable());
		} else {
			holder.postUnload.setBackgroundDrawable(mBgMid.getConstantState().newDrawable());
		}
	}

	private Drawable createDrawable(int resId) {
		// Returns null once free() has cleared mContext.
		return mContext == null ? null : mContext.getResources().getDrawable(resId);
	}

	/**
	 * Writes the chosen URL into picBean.mCurrentLoadUrl (big or small version), so the same
	 * bean's cache key depends on the last cell that bound it. The tag records post and picture
	 * positions for clicks and the key for stale-result checks.
	 */
	private void bindImageViewData(final PicUrlBean picBean, final ImageView iv, final int postPos, final int picPost,
			ArrayList<Integer> hashList, boolean isShowBigPic) {
		ImageViewTag tag = new ImageViewTag();
		tag.pic_pos = picPost;
		tag.post_pos = postPos;
		
		if(isShowBigPic){
			picBean.mCurrentLoadUrl=picBean.big;
		}else{
			picBean.mCurrentLoadUrl=picBean.small;
		}
		tag.key = picBean.getImageCacheKey();
		tag.hashcodevalue = iv.hashCode();
		tag.path = picBean.mCurrentLoadUrl;
		iv.setTag(tag);
		iv.setOnClickListener(this);
		
		// The view's hash code is kept so callers can find this row's picture cells from the grid
		// tag.
		hashList.add(tag.hashcodevalue);

		bindPic(iv, picBean);
	}

	private void bindPic(final ImageView iv, final PicUrlBean picBean) {
		// hide comes from the superclass; while it is set, cells are blanked and nothing is
		// fetched.
		if (hide) {
			iv.setImageBitmap(null);
			return;
		}
		
		final String path = picBean.mCurrentLoadUrl;
		String key = picBean.getImageCacheKey();
		Bitmap bm = mCache.get(key);
		// The placeholder is set before the cache lookup so a recycled cell never shows the
		// previous post's picture while loading.
		iv.setImageBitmap(mDefaultBitmap);
		if (bm == null) {

			// The work item is keyed by the hash of the URL chosen in bindImageViewData.
			ImageLoader.WorkItem item = new ImageLoader.WorkItem(picBean, iv, path.hashCode(),

			new ImageLoader.Callback() {
				public void onFinished(final Bitmap bm) {
					LogUtils.d(TAG, "bm from download");
					// The result is cached before the context check, so it is stored even after
					// free() and can be reused by a later bind.
					mCache.put(picBean.getImageCacheKey(), bm);
					final Context context = mContext;
					if (context == null) {
						return;
					}
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {

							ImageViewTag tag = (ImageViewTag) iv.getTag();
							// The cell may have been recycled for another picture while
							// downloading; only a cell whose tag key still matches gets the
							// bitmap. Without this, images would land in the wrong rows.
							if (tag != null && tag.key.equals(picBean.getImageCacheKey()) && bm != null) {
								
								if(mContext == null){
									LogUtils.w(TAG, "bindPic() onFinished mContext == null!");
									return;
								}
								LogUtils.d(TAG, "tag:" + tag.post_pos + "," + tag.pic_pos + "," + tag.path);
								final BitmapDrawable imageDrawable = new BitmapDrawable(mContext.getResources(),
										bm);
								final BitmapDrawable emptyDrawable = new BitmapDrawable(mContext.getResources(),
										mDefaultBitmap);

								// Fades from the placeholder to the downloaded picture over 200
								// ms.
								final TransitionDrawable fadeInDrawable = new TransitionDrawable(new Drawable[] { emptyDrawable,
										imageDrawable });
								iv.setImageDrawable(fadeInDrawable);
								fadeInDrawable.startTransition(200);
								
								if(picBean.isLocal || TextUtils.isEmpty(picBean.mCurrentLoadUrl)){
									
								}else {
									Directories.getCachedFilePath(picBean.mCurrentLoadUrl);
								}
							}
						}
					});
				}
			});
			mImageLoader.enQueue(item);
		} else {
			LogUtils.d(TAG, "bm from cache");
			iv.setVisibility(View.VISIBLE);
			iv.setImageBitmap(bm);
		}
	}

	/**
	 * Three covers use the big URL in every cell; four use big for the first two and small for the
	 * last two; five use big only for the first. count++ passes the picture index 0..4 and then
	 * moves to the next cover.
	 */
	private void _createGridLayout(final int postPos, int num, FrameLayout postRowGrid) {
		ArrayList<PicUrlBean> piclist = getItem(postPos).coverPicList;
		if (num == 3) {
			ArrayList<Integer> hashList = new ArrayList<Integer>();
			int count = 0;
			bindImageViewData(piclist.get(count), (ImageView) postRowGrid.findViewById(R.id.post_three_layout_iv_1),
					postPos, count++, hashList, true);
			bindImageViewData(piclist.get(count), (ImageView) postRowGrid.findViewById(R.id.post_three_layout_iv_2),
					postPos, count++, hashList, true);
			bindImageViewData(piclist.get(count), (ImageView) postRowGrid.findViewById(R.id.post_three_layout_iv_3),
					postPos, count++, hashList, true);

			postRowGrid.setTag(hashList);
		} else if (num == 4) {
			ArrayList<Integer> hashList = new ArrayList<Integer>();
			int count = 0;
			bindImageViewData(piclist.get(count), (ImageView) postRowGrid.findViewById(R.id.post_four_layout_iv_1),
					postPos, count++, hashList, true);
			bindImageViewData(piclist.get(count), (ImageView) postRowGrid.findViewById(R.id.post_four_layout_iv_2),
					postPos, count++, hashList, true);
			bindImageViewData(piclist.get(count), (ImageView) postRowGrid.findViewById(R.id.post_four_layout_iv_3),
					postPos, count++, hashList, false);
			bindImageViewData(piclist.get(count), (ImageView) postRowGrid.findViewById(R.id.post_four_layout_iv_4),
					postPos, count++, hashList, false);
			postRowGrid.setTag(hashList);
		} else if (num >= 5) {
			ArrayList<Integer> hashList = new ArrayList<Integer>();
			int count = 0;
			bindImageViewData(piclist.get(count), (ImageView) postRowGrid.findViewById(R.id.post_five_layout_iv_1),
					postPos, count++, hashList, true);
			bindImageViewData(piclist.get(count), (ImageView) postRowGrid.findViewById(R.id.post_five_layout_iv_2),
					postPos, count++, hashList, false);
			bindImageViewData(piclist.get(count), (ImageView) postRowGrid.findViewById(R.id.post_five_layout_iv_3),
					postPos, count++, hashList, false);
			bindImageViewData(piclist.get(count), (ImageView) postRowGrid.findViewById(R.id.post_five_layout_iv_4),
					postPos, count++, hashList, false);
			bindImageViewData(piclist.get(count), (ImageView) postRowGrid.findViewById(R.id.post_five_layout_iv_5),
					postPos, count++, hashList, false);
			postRowGrid.setTag(hashList);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Button ids send their Integer position tag to the matching listener callback; every call
		// is skipped while no listener is set.
		switch (v.getId()) {
		case R.id.post_reply:
			int postion = (Integer) v.getTag();
			if (mOnGroupAlbumOperationListener != null)
				mOnGroupAlbumOperationListener.onGotoPostReply(postion);
			break;
		case R.id.post_unload:
			postion = (Integer) v.getTag();
			if (mOnGroupAlbumOperationListener != null)
				mOnGroupAlbumOperationListener.onUnload(postion);
			break;
		case R.id.post_del:
			postion = (Integer) v.getTag();
			if (mOnGroupAlbumOperationListener != null)
				mOnGroupAlbumOperationListener.onDelPost(postion);
			break;
		case R.id.post_goto_grid:
			postion = (Integer) v.getTag();
			if (mOnGroupAlbumOperationListener != null)
				mOnGroupAlbumOperationListener.onGotoGridPage(postion);
			break;
		}

		// Picture cells fall through the switch; their ImageViewTag supplies both the post
		// position and the picture index.
		if (v instanceof ImageView) {
			ImageViewTag tag = (ImageViewTag) v.getTag();
			if (tag != null && mOnGroupAlbumOperationListener != null) {
				mOnGroupAlbumOperationListener.onImageClick(tag.post_pos, tag.pic_pos);
			}
		}
	}

	/**
	 * Every position passed to these callbacks is an index into the adapter's list at bind time.
	 */
	public interface OnGroupAlbumOperationListener {

		/**
		 * 删除帖子
		 * 
		 * @param position
		 */
		public void onDelPost(int position);

		/**
		 * @param position
		 *            群相册在列表的位置
		 */
		public void onUnload(int position);

		/**
		 * 跳转到群相册详情
		 * 
		 * @param position
		 *            群相册在列表的位置
		 */
		public void onGotoGridPage(int position);

		/**
		 * 跳转到评论页面
		 * 
		 * @param position
		 *            群相册在列表的位置
		 */
		public void onGotoPostReply(int position);

		/**
		 * 图片点击事件
		 * 
		 * @param position
		 *            群相册在列表的位置
		 * @param imagePosition
		 *            图片在图片列表的位置
		 */
		public void onImageClick(int position, int imagePosition);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.baidu.cloud.gallery.adapter.ImageAdapter#clearCache()
	 */
	@Override
	public void clearCache() {
		super.clearCache();
	}

	@Override
	public void free() {
		// After this, pending download callbacks see mContext as null and return without touching
		// views. The adapter must not bind again, since inflater and the backgrounds are gone.
		mContext = null;
		inflater = null;
		// The placeholder is recycled only once; the null assignment stops a second free() from
		// recycling it again.
		if (mDefaultBitmap != null && mDefaultBitmap.isRecycled() == false) {
			mDefaultBitmap.recycle();
			mDefaultBitmap = null;
		}
		mBgMid = null;
		mBgRight = null;
		mOnGroupAlbumOperationListener = null;
	}

	/**
	 * @return the isShowPostDel
	 */
	public boolean isShowPostDel() {
		return isShowPostDel;
	}

	/**
	 * @param isShowPostDel
	 *            the isShowPostDel to set
	 */
	public void setShowPostDel(boolean isShowPostDel) {
		// Takes effect on the next bind only; this setter does not call notifyDataSetChanged.
		this.isShowPostDel = isShowPostDel;
	}

	/**
	 * Binds only the image grid of a post, hides the other parts and returns the grid.
	 */
	public View getPostView(int position, View convertView, ViewGroup parent) {

		// Builds the row exactly as getView does, but hides every text and button view and binds
		// only the pictures.
		int type = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {

			convertView = _inflaterItemViewForType(type);

			holder = new ViewHolder();
			holder.postName = (TextView) convertView.findViewById(R.id.post_name);
			holder.postDate = (TextView) convertView.findViewById(R.id.post_date);
			holder.postRowGrid = (FrameLayout) convertView.findViewById(R.id.post_row_grid);
			holder.postUnload = (TextView) convertView.findViewById(R.id.post_unload);
			holder.postDel = (TextView) convertView.findViewById(R.id.post_del);
			holder.postGotoGrid = convertView.findViewById(R.id.post_goto_grid);
			holder.postUserName = (TextView) convertView.findViewById(R.id.post_user_name);
			holder.postReply = (TextView) convertView.findViewById(R.id.post_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
			holder.postName.setVisibility(View.GONE);
			holder.postDate.setVisibility(View.GONE);
			holder.postUnload.setVisibility(View.GONE);
			holder.postDel.setVisibility(View.GONE);
			holder.postGotoGrid.setVisibility(View.GONE);
			holder.postUserName.setVisibility(View.GONE);
			holder.postReply.setVisibility(View.GONE);

			bindImageData(holder, position, type);

			// Removing the root's children detaches the grid from the row so the caller can add it
			// to another parent. The row layouts' root must be a LinearLayout for this cast.
			LinearLayout v = (LinearLayout) convertView;
			v.removeAllViews();

		return holder.postRowGrid;
	}
}
