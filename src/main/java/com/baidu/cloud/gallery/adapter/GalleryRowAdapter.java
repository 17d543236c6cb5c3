/*
 * Binds a list of AlbumObj entries to grid cells that show a cover image, a name, a picture count
 * and, on group album lists, a new-post badge. getView reuses cells through a ViewHolder kept in
 * the view tag, then setContent rebinds the cell. An entry flagged Create becomes an add-album
 * tile that calls the listener; other entries get click handlers chosen by the hosting Context's
 * type. A cover comes from the inherited mCache when it is there; otherwise the default bitmap is
 * shown and an ImageLoader work item is queued, whose callback fades the image in and caches it
 * only if the view's tag still holds that album's key.
 */
package com.baidu.cloud.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloud.gallery.CloudAlbumActivity;
import com.baidu.cloud.gallery.GroupAlbumActivity;
import com.baidu.cloud.gallery.LocalAlbumActivity;
import com.baidu.cloud.gallery.PicsOfGalleryActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.lib.ImageLoader;
import com.baidu.cloud.gallery.util.LogUtils;

import java.util.List;

public class GalleryRowAdapter extends ImageAdapter {
	/**
	 * When passed as fromPage, this value turns on the group-list behaviour: the badge,
	 * GroupAlbumActivity as the click target and the reset of newPostNum.
	 */
	public final static int FROM_GROUP_ALBUM_LIST = 1;

	private Context mContext;
	private List<AlbumObj> mList;

	private boolean isOther = false;

	/**
	 * Stays -1 unless the four-argument constructor sets it.
	 */
	private int FROM_PAGE = -1;

	/**
	 * Placeholder shown while a cover loads, and the first layer of the fade-in transition.
	 */
	private Bitmap mDefaultBitmap;

	public GalleryRowAdapter(Context context, List<AlbumObj> list) {
		mContext = context;
		mList = list;
		// Each adapter creates its own loader in the inherited mImageLoader field, which
		// setContent uses to queue cover loads.
		mImageLoader = new ImageLoader(mContext);
		if(FROM_PAGE == FROM_GROUP_ALBUM_LIST) 
			mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.album_bg_none);
		else 
			mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.album_bg_none);
	}

	public GalleryRowAdapter(Context context, List<AlbumObj> list, GalleryActionListener actionListener) {
		mContext = context;
		mList = list;
		mImageLoader = new ImageLoader(mContext);
		mGalleryActionListener = actionListener;
		mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.album_bg_none);
	}
	
	public GalleryRowAdapter(Context context, List<AlbumObj> list, GalleryActionListener actionListener, int fromPage) {
		mContext = context;
		mList = list;
		mImageLoader = new ImageLoader(mContext);
		mGalleryActionListener = actionListener;
		FROM_PAGE = fromPage;
		if(FROM_PAGE == FROM_GROUP_ALBUM_LIST) {
			mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.album_bg_none);
		} else {
			mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.album_bg_none);
		}
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view asks for no items.
		return (mList == null) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A new cell is inflated and its holder stored in the tag, so recycled cells skip the
		// findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gallery_item, null);

			holder = new ViewHolder();
			holder.initViewHolder(convertView);
			holder.showAlbumViews();

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every call rebinds the whole cell, because a recycled view still carries the previous
		// album's text, listeners and tag.
		setContent(holder, position);
		return convertView;
	}

	private void setContent(ViewHolder holder, int pos) {
		final ImageView ivCover = holder.ImageVcover;

		final AlbumObj ao = mList.get(pos);
		if (ao.special_action == AlbumObj.Create) {
			holder.TextVName.setVisibility(TextView.GONE);
			holder.TextVNum.setVisibility(TextView.GONE);
			ivCover.setImageResource(R.drawable.album_bg_add);
			// Replacing the tag makes any load still pending for the album this view showed before
			// fail its key comparison.
			ivCover.setTag("null");
			ivCover.setBackgroundDrawable(null);

			ivCover.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (mGalleryActionListener != null)
                        mGalleryActionListener.onCreateAlbum();
                }
            });

			// Returning true consumes the long press on the add tile.
			ivCover.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
		} else {
			// A recycled cell may have been a Create tile with these views hidden, so they are
			// made visible again.
			holder.TextVName.setVisibility(TextView.VISIBLE);
			holder.TextVNum.setVisibility(TextView.VISIBLE);

			if (mContext instanceof LocalAlbumActivity) {
				// local albums get no cover listeners here
			} else if (mContext instanceof CloudAlbumActivity) {

				// Opens PicsOfGalleryActivity with the album in a bundle under "gallery_bundle",
				// the publish channel, and the group id read from the hosting activity.
				ivCover.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(mContext,PicsOfGalleryActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("gallery", ao);
						intent.putExtra("gallery_bundle", b);
						intent.putExtra("from_channel", PicsOfGalleryActivity.sFrom_PUBLISH);
						intent.putExtra("group_id", ((CloudAlbumActivity)mContext).mGroupId);

						mContext.startActivity(intent);
					}
				});
			} else {
				ivCover.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(mContext,PicsOfGalleryActivity.class);
						
						// Group lists open GroupAlbumActivity instead, and zeroing newPostNum on
						// the shared AlbumObj hides its badge the next time this row is bound.
						if(FROM_PAGE == FROM_GROUP_ALBUM_LIST) {
							intent.setClass(mContext, GroupAlbumActivity.class);
							ao.newPostNum = 0;
						}
						Bundle b = new Bundle();
						b.putSerializable("gallery", ao);
						intent.putExtra("gallery_bundle", b);
						// The "is_other" extra is only added when a listener is present.
						if (mGalleryActionListener != null) {
							intent.putExtra("is_other",
									mGalleryActionListener.isOther());
						}

						mContext.startActivity(intent);
					}
				});
				ivCover.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
			}

			String ao_num_text = "";
			int ao_num = ao.num;
			// Counts are capped for display: 12000 shows "9999+", 9999 shows "9999".
			if (ao_num > 9999) {
				ao_num_text = "9999+";
			} else {
				ao_num_text = "" + ao_num;
			}
				holder.TextVName.setText(ao.name);
				holder.TextVNum.setText(ao_num_text);
				
			
			// Badge rules: 0 or less (including -1) hides it, 1..99 shows the
			// number, and above 99 shows the formatted resource string.
			if(FROM_PAGE == FROM_GROUP_ALBUM_LIST) {
				int num = ao.newPostNum;
				if(num != -1) {
					if(num > 0) {
						holder.tvItemNewNum.setVisibility(View.VISIBLE);
						String showNum = ""+num;
						if(num > 99) {
							// The resource string goes through Html.fromHtml, so markup in it is
							// rendered rather than shown as text.
							holder.tvItemNewNum.setText(Html.fromHtml(mContext.getResources().getString(R.string.group_album_list_new_num_99)));
						} else {
							holder.tvItemNewNum.setText(showNum);
						}
					} else {
						holder.tvItemNewNum.setVisibility(View.GONE);
					}
				} else {
					holder.tvItemNewNum.setVisibility(View.GONE);
				}
			}

			// The key in the tag is what the load callback compares against, to drop results that
			// arrive after this view was recycled for another album.
			final String key = ao.getImageCacheKey();
			ivCover.setTag(key);

			// When the inherited hide flag is set, the cover is cleared and no load is queued.
			if (hide) {
				ivCover.setImageBitmap(null);
			} else {

				// A cloud album whose id matches the user's receive-album id first gets the fixed
				// receive artwork and a load with an empty callback; execution then goes on to the
				// cache lookup below, which sets the image again.
				if (!ao.isLocal
						&& ao.albumId.equals(UserInfo.getReceiveAlbumId(mContext))) {
					ivCover.setImageResource(R.drawable.gallary_bg_receive);

					ImageLoader.WorkItem wi = new ImageLoader.WorkItem(ao, ivCover, 0, new ImageLoader.Callback() {
						@Override
						public void onFinished(Bitmap res) {
						}
					});
					mImageLoader.enQueue(wi);
				}

				// On a cache hit the bitmap is shown directly; on a miss the placeholder is shown
				// and a load is queued.
				final Bitmap bm = mCache.get(key);
				if (bm == null) {
					LogUtils.d("sina", "bm is null");
					if(FROM_PAGE == FROM_GROUP_ALBUM_LIST) {
						ivCover.setImageBitmap(mDefaultBitmap);
					} else {
						ivCover.setImageBitmap(mDefaultBitmap);
					}

					final ImageLoader.WorkItem wi = new ImageLoader.WorkItem(ao, ivCover, 0,
							new ImageLoader.Callback() {
								@Override
								public void onFinished(final Bitmap bm) {
									// The tag check runs off the UI thread; only a matching,
									// non-null result is posted to the activity's UI thread.
									String tag = (String) ivCover.getTag();
									if (tag != null
											&& tag.equals(ao
													.getImageCacheKey())) {
										if (bm != null) {

											((Activity) mContext)
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															// While fast scrolling the fade is skipped, but the
															// bitmap is still cached, so the next bind of this
															// album hits the cache.
															if (!mIsFastScrolling) {
			 													BitmapDrawable imageDrawable = new BitmapDrawable(mContext.getResources(), bm);
																BitmapDrawable emptyDrawable = new BitmapDrawable(mContext.getResources(), mDefaultBitmap);
																// Cross-fades from the placeholder to the loaded
																// cover over 200 ms.
																TransitionDrawable td = new TransitionDrawable(
																		new Drawable[]{
		            												          	emptyDrawable,
		            													  	imageDrawable
		           														  	});
			 													ivCover.setImageDrawable(td);
			 													td.startTransition(200);
															}
 														
															mCache.put(
																	ao.getImageCacheKey(),bm);
														}
													});
										}
									}
								}
							});
					// During fast scrolling no load is queued, so the cell keeps the placeholder
					// until it is bound again.
					if (!mIsFastScrolling)
						mImageLoader.enQueue(wi);

				} else {
					ivCover.setImageBitmap(bm);
				}

			}
		}
	}

	class ViewHolder {
		ImageView ImageVcover;
		TextView TextVName;
		TextView TextVNum;
		TextView tvItemNewNum;

		private void initViewHolder(View v) {
			ImageVcover = (ImageView) v.findViewById(R.id.iv_albums_cover);
			TextVName = (TextView) v.findViewById(R.id.tv_albums_name);
			TextVNum = (TextView) v.findViewById(R.id.tv_num);
			tvItemNewNum = (TextView) v.findViewById(R.id.tv_item_new_num);
		}

		private void showAlbumViews() {
			TextVName.setVisibility(View.VISIBLE);
			TextVNum.setVisibility(View.VISIBLE);
		}
	}

	private GalleryActionListener mGalleryActionListener;

	/**
	 * onCreateAlbum is called from the add tile's click; isOther supplies the "is_other" extra for
	 * album clicks.
	 */
	public interface GalleryActionListener {
		public void onCreateAlbum();

		boolean isOther();
	}

}
