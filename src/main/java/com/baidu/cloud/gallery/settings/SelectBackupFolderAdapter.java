/*
 * Shows each local album as a list row with its name, a cover thumbnail and a check mark, and
 * tracks which albums are selected for backup. The constructor pre-selects albums whose bucket id
 * is in the given defaults, and each tap on a row's check image toggles that album in the
 * selection. getResultArray reports the selected bucket ids. Thumbnails load on a background task
 * and are cached under the hash of the cover path. The row's image tag is checked before a result
 * is shown, so a recycled row never shows another album's cover.
 */
package com.baidu.cloud.gallery.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.lib.file.ImageFile;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.BitmapUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Also accepts load results through onFileLoaded, which expects the ImageView whose tag holds the
 * cache key.
 */
public class SelectBackupFolderAdapter extends BaseAdapter  
	implements ImageFile.OnFileLoadedListener{
	private Context mContext;
	public  List<LocalAlbumInfo> mList;
	/**
	 * Holds the same objects as mList, so contains and remove match entries from the list;
	 * selection order is kept for getResultArray.
	 */
	private List<LocalAlbumInfo> mSelectedList;	
	private BitmapLinkedHashMap mBitmapLinkedHashMap;
	/**
	 * Capacity handed to the thumbnail cache when it is built.
	 */
	private final int mMaxCapacity=15;	
	public  SelectBackupFolderAdapter(Context ctx, List<LocalAlbumInfo> list, String[] defaultbucketIds) {
		mContext = ctx;
		mList = list;	
		mBitmapLinkedHashMap = new BitmapLinkedHashMap(mMaxCapacity);		
		mSelectedList = new ArrayList<LocalAlbumInfo>();		
		
		// Each default id is compared with every album, so a duplicated default id or two albums
		// sharing an id add the same entry more than once; list must be non-null whenever defaults
		// are given.
		if(defaultbucketIds != null) {			
			for(String bucketid: defaultbucketIds) {
				for(LocalAlbumInfo info: list) {
					if(info.bucketId.equals(bucketid)) {
						mSelectedList.add(info);
					}
				}			
			}
		}
	}
	
	@Override
	public int getCount() {	
		return mList != null? mList.size(): 0;
	}
	@Override
	public Object getItem(int position) {
		if (mList != null) {				
			if (position >=0 && position <mList.size()) {
				return mList.get(position);
			} else {
				return null;
			}
		} else {
			return null;
		}		
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).
					inflate(R.layout.settings_localfolder_item_layout,null);
			viewholder = getViewHolder(convertView);
			convertView.setTag(viewholder);
		} else{
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Even and odd rows get different background colors to stripe the list.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.color.filedir_single);
		} else {
			convertView.setBackgroundResource(R.color.filedir_double);
		}
		// position must be set before the listener and content are bound, because both read it to
		// find the album.
		viewholder.position= position;
		viewholder.setListener();
		viewholder.setContent();
		return convertView;		
	}
	
	 public class ViewHolder {
		 ImageView ablumsnameIv;
		 TextView ablumsnameTv;
		 ImageView chk;
			
		 int position;	
		
		/**
		 * A new listener is attached on every bind; it reads position at click time, so a reused
		 * row toggles the album it currently shows.
		 */
		private void setListener() {
			chk.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					LocalAlbumInfo info = mList.get(position);
					if(!mSelectedList.contains(info)) {
						mSelectedList.add(info);
						chk.setImageResource(R.drawable.photo_pitch_on_move);
					} else {
						chk.setImageResource(R.drawable.photo_pitch_off);
						mSelectedList.remove(info);
					}
				}
			});
		}
		
		/**
		 * Draws the name, the check state and the cover for the album at position.
		 */
		private void setContent() {
					LocalAlbumInfo albuminfo = mList.get(position);
					ablumsnameTv.setText(getShowDisplayText(albuminfo.bucketName));	
					chk.setVisibility(View.VISIBLE);
					if(mSelectedList.contains(albuminfo)) {
						chk.setImageResource(R.drawable.photo_pitch_on_move);
					} else {
						chk.setImageResource(R.drawable.photo_pitch_off);
					}
					// thumbnails are cached by the hash of the cover path
					int key = albuminfo.coverPath.hashCode();
					Bitmap bm = mBitmapLinkedHashMap.get(key);
					ablumsnameIv.setTag(Integer.valueOf(key));
					// The placeholder is shown first, so a recycled row never keeps the previous
					// album's cover while the new one loads.
					ablumsnameIv.setImageResource(R.drawable.default_iv_loading);
					if(bm!=null) {						
						ablumsnameIv.setImageBitmap(bm);
					}
					else {						
						LoadImageAyscTask lit =  new LoadImageAyscTask(ablumsnameIv);
						try {
						      lit.execute(albuminfo.coverPath);
						}
						catch(Exception e) {}
					}
		}
	}
	
	private ViewHolder getViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.ablumsnameIv = (ImageView) convertView
				.findViewById(R.id.iv_albums_item_photo);
		holder.ablumsnameTv = (TextView) convertView
				.findViewById(R.id.albums_name_tv);
		holder.chk = (ImageView) convertView
				.findViewById(R.id.chk);
		return holder;
	}
	
	@Override
	public void onFileLoaded(int rst, Bitmap bm, Object id) {
		ImageView iv = (ImageView)id;
		int cid = (Integer) iv.getTag();

		iv.setImageBitmap(bm);
		if(rst == 0) {
			if(!mBitmapLinkedHashMap.containsKey(cid))
			    mBitmapLinkedHashMap.put(cid, bm);
		}
	}
	
	/**
	 * Holds the view weakly, so a pending load does not keep a destroyed row alive.
	 */
	class LoadImageAyscTask extends AsyncTask<String,Void,Bitmap> {
		private WeakReference<ImageView> ivRef;
		int id;
		private String uri;
		private boolean cancel = false;
		public LoadImageAyscTask(ImageView iv) {
			ivRef = new WeakReference<ImageView>(iv);
			id = (Integer)iv.getTag();
		}
		
        @Override
        protected Bitmap doInBackground(String... params) {			
			if(cancel || ivRef==null)
					    return null;			
			uri = params[0];
			Bitmap bm = null;
			
			File f = new File(uri);
			if(f.exists()) {
				try {			
					bm = BitmapUtils.getAlbumThumb(mContext, uri, 100, 100);
					if(bm != null) {
						mBitmapLinkedHashMap.put(id, bm);
					}
				} catch (OutOfMemoryError e) {					
					e.printStackTrace();
					mBitmapLinkedHashMap.clear();
					System.gc();				
				}
			}			
			return bm;
		}        
		@Override
		protected void onPostExecute(Bitmap result) {
			if(ivRef != null) {
				ImageView iv = ivRef.get();
				if(iv != null) {		
					// Sets the image only if the view still carries this task's key; if the row
					// was reused for another album, the result is dropped.
					if(Integer.valueOf(id).equals(iv.getTag()))
						iv.setImageBitmap(result);
				}
			}
		}
		protected void onPreExcute() {
			if(ivRef == null)
				cancel = true;
		}			
    }
	
	private BitmapFactory.Options getBitmapOp(String uri) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(uri,op);
	    int scale = 1;
	    int w = 120;
	    int h = 120;
        // power-of-two sample size that brings the larger side close to the target
        if (op.outHeight > h || op.outWidth > w) {
            scale = (int) Math.pow(2, (int) Math.round(Math.log(h / (double) Math.max(op.outHeight, op.outWidth)) / Math.log(0.5)));
        	op.inSampleSize = scale;        	
        }
        op.inJustDecodeBounds = false;
        return op;
	}
	
	/**
	 * Returns the text after the last "/", for example "DCIM/Camera" becomes "Camera"; without a
	 * "/" lastIndexOf gives -1, so the whole name is returned.
	 */
	private String getShowDisplayText(String bucketname) {
		int loc = bucketname.lastIndexOf("/");
		loc++;
		return bucketname.substring(loc);
		
	}
	
	/**
	 * Empties the thumbnail cache; meant for when the list is no longer shown.
	 */
	public void release() {
			mBitmapLinkedHashMap.clear();
			System.gc();
	}
	
	/**
	 * Returns the selected bucket ids in selection order, or an empty array when nothing is
	 * selected.
	 */
	public String[] getResultArray() {
		int len = mSelectedList.size();
		String[] rst = new String[len];
		for(int i = 0; i < len; i++) {
			LocalAlbumInfo info = mSelectedList.get(i);
			rst[i] = info.bucketId;
		}
		return rst;
	}
	
	/**
	 * Same toggle as the row's own click listener, for callers that handle the tap themselves and
	 * pass in the row's check image.
	 */
	public void resetCheckState(int position, ImageView chk) {
		LocalAlbumInfo info = mList.get(position);
		if(!mSelectedList.contains(info)) {
			mSelectedList.add(info);
			chk.setImageResource(R.drawable.photo_pitch_on_move);
		} else {
			chk.setImageResource(R.drawable.photo_pitch_off);
			mSelectedList.remove(info);
		}
	}
	
}
