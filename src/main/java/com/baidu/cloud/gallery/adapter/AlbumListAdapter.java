/*
 * Binds a list of AlbumObj entries to grid cells inflated from gallery_item, keeping each cell's
 * ViewHolder in the view's tag so recycled cells skip the view lookups. getView hands each
 * position to setContent, which builds one of three kinds of cell: a "create album" cell, the
 * not-common album cell, whose count and cover arrive through a LocalImageManager callback, or an
 * ordinary album cell. An ordinary cell's cover comes from the inherited mCache or, on a miss,
 * from an ImageLoader work item. Each cover view's tag holds the key it currently expects, and
 * callbacks draw only while the tag still matches, so a recycled cell never shows another album's
 * cover. The two default bitmaps are decoded on first use and recycled in free().
 */
package com.baidu.cloud.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.LocalImageManager;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.lib.ImageLoader;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.widget.GalleryPickerView;

import java.util.List;

public class AlbumListAdapter extends ImageAdapter {
	private final String TAG = "AlbumListAdapter";
	private List<AlbumObj> mList;
	private Context mContext;
	private String mTextAlbums;
	private String mTextPhotos;
	private Bitmap mDefaultBitmap;
	private Bitmap mNotCommonDefaultBitmap;
	private int mPicWidth;
	/**
	 * Read only for ordinary album cells while images are not hidden; false hides their separator
	 * and count.
	 */
	private boolean showCount = true;
	private boolean selectMode = false;
	/**
	 * With initUnCommon, decides the flag passed to getUnCommonList: true on the first not-common
	 * binding, and afterwards only when setRefreshUnCommon(true) was called since the last
	 * request.
	 */
	private boolean refreshUnCommon = true;
	private boolean initUnCommon = false;

	public AlbumListAdapter(Context context, List<AlbumObj> list) {

		mContext = context;
		mList = list;
		mImageLoader = new ImageLoader(mContext);
		// Both strings are appended to numbers as suffixes, albums for the not-common count and
		// photos for ordinary albums.
		mTextAlbums = context.getResources().getString(R.string.albums);
		mTextPhotos = context.getResources().getString(R.string.photos);
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public List<AlbumObj> getList() {
		return mList;
	}

	public void setShowCount(boolean showCount) {
		this.showCount = showCount;
	}

	@Override
	public void free() {
		super.free();

		if (mDefaultBitmap != null && !mDefaultBitmap.isRecycled()) {

			mDefaultBitmap.recycle();
			mDefaultBitmap = null;
		}

		if (mNotCommonDefaultBitmap != null && !mNotCommonDefaultBitmap.isRecycled()) {

			mNotCommonDefaultBitmap.recycle();
			mNotCommonDefaultBitmap = null;
		}

	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new cell is inflated only when no recycled view is offered; otherwise the holder saved in
	 * its tag is reused.
	 */
	public View getView(int pos, View convertView, ViewGroup root) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gallery_item, null);
			holder = new ViewHolder();
			holder.initViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setContent(holder, pos);
		return convertView;
	}

	public void setRefreshUnCommon(boolean value) {
		refreshUnCommon = value;
	}

	private void setContent(final ViewHolder holder, int pos) {
		final AlbumObj ao = mList.get(pos);
		final GalleryPickerView ivCover = holder.ImageVcover;

		// The open/private badge is shown only for albums that are in the cloud and not local; all
		// others hide it.
		if (ao.isInCloud && !ao.isLocal) {
			holder.permission.setVisibility(View.VISIBLE);
			if (ao.permission == AlbumObj.PERMISSION_OPEN) {
				holder.permission.setBackgroundResource(R.drawable.album_open);
			} else {
				holder.permission.setBackgroundResource(R.drawable.album_private);
			}
		} else {
			holder.permission.setVisibility(View.GONE);
		}

		// The string tag matches no cache key, so a pending loader callback from this view's
		// earlier album fails its tag check and cannot draw over the add cell.
		if (ao.special_action == AlbumObj.Create) {
			holder.TextVNum.setVisibility(View.GONE);
			holder.TextVsep.setVisibility(View.GONE);
			holder.TextVName.setText(R.string.add_cloud_album);
			ivCover.setImageBitmap(null);
			ivCover.setTag("createAlbum");
			ivCover.setBackgroundResource(R.drawable.album_add_drawable);
			ivCover.setSelectState(false);
		} else {
			holder.TextVsep.setVisibility(View.VISIBLE);
			holder.TextVNum.setVisibility(View.VISIBLE);

			if (ao.special_action == AlbumObj.Local_Not_Common) {
				ivCover.setImageBitmap(null);
				holder.TextVName.setText(R.string.not_common_album);
				holder.AlbumMask.setVisibility(View.VISIBLE);
				// Matches no image cache key. The list callback draws only while this tag is still set.
				ivCover.setTag("notCommonAlbum");
				// The listener switches to the UI thread before touching views, and checks the tag
				// because the cell may have been rebound to another album before the list arrived.
				App.getInstance().getLocalImageManager().getUnCommonList(new LocalImageManager.OnWhiteListLoaderListener() {

					@Override
					public void onWhiteListLoadedFinish(final List<? extends Image> list) {
						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if ("notCommonAlbum".equals(ivCover.getTag())) {
									showUnCommon(list);
								}
							}
						});
					}

					// For a list of 3 entries the count reads "3" plus the albums suffix and the
					// cover is taken from the first entry; a null or empty list shows the
					// not-common default bitmap and "0".
					private void showUnCommon(final List<? extends Image> list) {
						if (list != null && list.size() > 0) {

							((Activity) mContext).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									holder.TextVNum.setText(list.size() + mTextAlbums);
								}
							});

							final AlbumObj ao = (AlbumObj) list.get(0);

							final String key = ao.getImageCacheKey();
							Bitmap bm = mCache.get(key);
							// Replacing the tag with the cover key makes later list callbacks for
							// this cell skip drawing, and gives the loader callback the key it
							// checks.
							ivCover.setTag(key);
							if (bm == null) {
								ImageLoader.WorkItem item = new ImageLoader.WorkItem(ao, ivCover, 0, new ImageLoader.Callback() {

									@Override
									public void onFinished(final Bitmap bm) {

										((Activity) mContext).runOnUiThread(new Runnable() {

											@Override
											public void run() {

												String tag = (String) ivCover.getTag();

												// Draws only if the view still expects this album's
												// key and decoding produced a bitmap; the result is
												// cached, then faded in from the default bitmap over
												// 200 ms.
												if (tag != null && tag.equals(ao.getImageCacheKey()) && bm != null) {
													mCache.put(ao.getImageCacheKey(), bm);
													BitmapDrawable imageDrawable = new BitmapDrawable(mContext
															.getResources(), bm);
													BitmapDrawable emptyDrawable = new BitmapDrawable(mContext
															.getResources(), getDefaultBm());
													TransitionDrawable fadeInDrawable = new TransitionDrawable(new Drawable[] {
															emptyDrawable, imageDrawable });
													ivCover.setImageDrawable(fadeInDrawable);
													fadeInDrawable.startTransition(200);
												}
											}
										});

									}
								});
								mImageLoader.enQueue(item);

							} else {
								ivCover.setImageBitmap(bm);
							}

						} else {
							ivCover.setImageBitmap(getNotCommonDefaultBm());
							holder.TextVNum.setText("0" + mTextAlbums);
						}

					}
				}, refreshUnCommon || !initUnCommon);

				// Reset after each request, so later bindings reuse the loaded list unless
				// setRefreshUnCommon(true) is called again.
				initUnCommon = true;
				refreshUnCommon = false;

			} else {
				holder.AlbumMask.setVisibility(View.GONE);

				LogUtils.d(TAG, "Local_Common" + pos);
				holder.TextVNum.setText(ao.num + mTextPhotos);
				holder.TextVName.setText(ao.name);

				String key = ao.getImageCacheKey();
				ivCover.setTag(key);
				// While the inherited hide flag is set, the cover is cleared and nothing is
				// loaded; select state and count visibility keep whatever the recycled cell last
				// had.
				if (hide) {
					ivCover.setImageBitmap(null);
				} else {

					Bitmap bm = mCache.get(key);
					if (bm == null) {

						// The default cover stays visible until the loader callback fades the real
						// image in.
						ivCover.setImageBitmap(getDefaultBm());
						ImageLoader.WorkItem item = new ImageLoader.WorkItem(ao, ivCover, 0, new ImageLoader.Callback() {

							@Override
							public void onFinished(final Bitmap bm) {

								((Activity) mContext).runOnUiThread(new Runnable() {

									@Override
									public void run() {
										String tag = (String) ivCover.getTag();

										// Same stale-cell guard as the not-common cover: a
										// recycled view whose tag now names another album ignores
										// this result.
										if (tag != null && tag.equals(ao.getImageCacheKey()) && bm != null) {
											mCache.put(ao.getImageCacheKey(), bm);
											BitmapDrawable imageDrawable = new BitmapDrawable(mContext.getResources(), bm);
											BitmapDrawable emptyDrawable = new BitmapDrawable(mContext.getResources(), getDefaultBm());
											TransitionDrawable fadeInDrawable = new TransitionDrawable(new Drawable[] {
													emptyDrawable, imageDrawable });
											ivCover.setImageDrawable(fadeInDrawable);
											fadeInDrawable.startTransition(200);
										}
									}
								});

							}
						});
						mImageLoader.enQueue(item);

					} else {
						ivCover.setImageBitmap(bm);
					}
					if (ao.special_action != AlbumObj.Create) {
						ivCover.setSelectedMode(selectMode);
						ivCover.setSelectState(ao.isSelected);
					}

					if (!showCount) {
						holder.TextVsep.setVisibility(View.GONE);
						holder.TextVNum.setVisibility(View.GONE);
					} else {
						holder.TextVsep.setVisibility(View.VISIBLE);
						holder.TextVNum.setVisibility(View.VISIBLE);
					}

				}
			}

		}

	}

	/**
	 * One decoded copy is shared by every cell and every fade transition, which is why it is
	 * recycled only in free().
	 */
	private Bitmap getDefaultBm() {
		if (mDefaultBitmap == null) {
			mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.album_bg_none);
		}
		return mDefaultBitmap;
	}

	private Bitmap getNotCommonDefaultBm() {
		if (mNotCommonDefaultBitmap == null) {
			mNotCommonDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.album_bg_nutcommom);
		}
		return mNotCommonDefaultBitmap;
	}

	/**
	 * Holds the views of one gallery_item cell; inner (non-static) so initViewHolder can reach
	 * mContext for the selection overlay drawable.
	 */
	public class ViewHolder {
		public GalleryPickerView ImageVcover;
		public TextView TextVName;
		public TextView TextVNum;
		public View AlbumMask;
		public View ImageVWrap;
		public View TextVsep;
		public View permission;

		private void initViewHolder(View v) {
			ImageVcover = (GalleryPickerView) v.findViewById(R.id.iv_albums_cover);
			ImageVcover.setOverlaySelected(mContext.getResources().getDrawable(R.drawable.selected_overlay_drawable_2));
			TextVName = (TextView) v.findViewById(R.id.tv_albums_name);
			TextVNum = (TextView) v.findViewById(R.id.tv_num);
			AlbumMask = v.findViewById(R.id.iv_albums_mask);
			ImageVWrap = v.findViewById(R.id.iv_albums_wrap);
			TextVsep = v.findViewById(R.id.tv_sep);
			permission = v.findViewById(R.id.album_permission);
		}
	}

}
