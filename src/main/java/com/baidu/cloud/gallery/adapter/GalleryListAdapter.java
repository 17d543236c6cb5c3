/*
 * Binds a list of AlbumObj entries to select_album_item cells showing a cover, "name(count)", the
 * select state and an optional delete button. A cover comes from the inherited mCache or, on a
 * miss, from an ImageLoader work item whose callback draws only while the view's tag still holds
 * that album's cache key. The delete button appears only in operation mode for albums that are
 * neither local nor system. Tapping it opens a DeleteAlbumDialog, and on success the album is
 * removed from the shared list and the adapter is notified.
 */
package com.baidu.cloud.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.lib.ImageLoader;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog;
import com.baidu.cloud.gallery.ui.dialog.DeleteAlbumDialog;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.GalleryPickerView;

import java.util.List;

public class GalleryListAdapter extends ImageAdapter {

	protected Context mContext;
	protected List<AlbumObj> mList;

	/**
	 * Set through setOperation; when true, delete buttons appear on cloud albums that are not
	 * system albums.
	 */
	private boolean mOperation;

	public void setOperation(boolean value) {
		mOperation = value;
	}


	public GalleryListAdapter(Context context, List<AlbumObj> list) {
		this.mContext = context;
		mList = list;
		this.mImageLoader = new ImageLoader(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or an out-of-range position, whereas getView indexes mList
		// directly.
		return (mList != null && position >= 0 && position < mList.size()) ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.select_album_item, null);
			holder = new ViewHolder();
			holder.initViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A reused view may carry no holder in its tag, so one is built and stored before
			// binding.
			if (holder == null) {
				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
			}
			// Undoes hideAlbumViews, which may have been applied to this view while it showed an
			// earlier item.
			holder.showAlbumViews();
		}

		AlbumObj albuminfo = mList.get(position);

		// Re-attached on every bind so the click handler uses this cell's current position rather
		// than the one it was first bound to.
		addListener(holder, position);
		setItemContent(holder, albuminfo, position);
		return convertView;
	}

	private void setItemContent(final ViewHolder holder, final AlbumObj albumobj, final int pos) {
		// An album named Camera with 12 items shows "Camera(12)".
		holder.TextVname.setText(albumobj.name + "(" + albumobj.num + ")");
		LogUtils.d("sina", "is system:" + albumobj.isSystem);
		if (mOperation && !albumobj.isLocal && !albumobj.isSystem) {
			holder.mIvItemDelete.setVisibility(View.VISIBLE);
		} else {
			holder.mIvItemDelete.setVisibility(View.GONE);
		}

		String key = albumobj.getImageCacheKey();
		// Set before the cache lookup so a pending callback for the view's previous album fails
		// its tag check.
		holder.ImageVcover.setTag(key);

		Bitmap bm = mCache.get(key);
		final GalleryPickerView iv = holder.ImageVcover;

		if (albumobj.isSelected) {
			iv.setSelectState(true);
		} else {
			iv.setSelectState(false);
		}

		iv.invalidate();
		if (bm == null) {
			iv.setImageResource(R.drawable.album_bg_none);
			ImageLoader.WorkItem item = new ImageLoader.WorkItem(albumobj, iv, pos, new ImageLoader.Callback() {

				@Override
				public void onFinished(final Bitmap bm) {
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String tag = (String) iv.getTag();
							// Only a non-null bitmap for the key the view still expects is cached
							// and drawn.
							if (tag != null && tag.equals(albumobj.getImageCacheKey()) && bm != null) {
								mCache.put(albumobj.getImageCacheKey(), bm);
								iv.setImageBitmap(bm);
							}
						}
					});

				}
			});

			mImageLoader.enQueue(item);
		} else {

			iv.setImageBitmap(bm);

		}
	}

	private void addListener(ViewHolder holder, final int pos) {
		holder.mIvItemDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The album is read from mList when the click happens, so the position must still
				// be valid at that time.
				final AlbumObj ao = mList.get(pos);
				if (ao.isLocal) {
					ToastUtils.show(R.string.can_not_delete_local_album);
				} else {
					DeleteAlbumDialog dialog = new DeleteAlbumDialog(mContext, ao, new AlertDialog.OnFinishListenr() {
						
						@Override
						public void onFinished(int err, String errMsg, Object obj) {
							
							// Zero means the deletion succeeded; the album is removed by object,
							// not by position, and the list is redrawn.
							if(err == 0){
								ToastUtils.show(R.string.delete_album_success);
								mList.remove(ao);
								notifyDataSetChanged();
							}else{
								ToastUtils.show(errMsg);
							}
						}
					});
					dialog.show();
				}
			}
		});
	}

	/**
	 * Static holder for one select_album_item cell; hideAlbumViews is public so other code can
	 * hide the background and name.
	 */
	public static class ViewHolder {
		GalleryPickerView ImageVcover;
		TextView TextVname;
		ImageView mIvItemDelete;
		View ViewAlbumBg;

		private void initViewHolder(View v) {
			ImageVcover = (GalleryPickerView) v.findViewById(R.id.iv_albums_cover);
			TextVname = (TextView) v.findViewById(R.id.tv_albums_name);
			mIvItemDelete = (ImageView) v.findViewById(R.id.iv_item_delete);
			ViewAlbumBg = v.findViewById(R.id.iv_album_bg);
		}

		private void showAlbumViews() {
			ViewAlbumBg.setVisibility(View.VISIBLE);
			TextVname.setVisibility(View.VISIBLE);
		}

		public void hideAlbumViews() {
			ViewAlbumBg.setVisibility(View.GONE);
			TextVname.setVisibility(View.GONE);
		}
	}
}
