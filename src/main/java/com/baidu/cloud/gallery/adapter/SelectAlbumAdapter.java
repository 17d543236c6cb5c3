/*
 * Lays out album cells for an album picker on top of GalleryListAdapter. Each newly inflated cell
 * is sized from AlbumCoverSizeCalculator, whose measurements are computed on first use. When
 * mIsShowCreate is true, position 0 is turned into a "create album" cell with the add image. Every
 * cell has its delete button hidden.
 */
package com.baidu.cloud.gallery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.baidu.cloud.gallery.AlbumCoverSizeCalculator;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.AlbumObj;

import java.util.List;

public class SelectAlbumAdapter extends GalleryListAdapter {

    private boolean mIsShowCreate = true;
    private AlbumCoverSizeCalculator mAlbumCoverSizeCalculator= new AlbumCoverSizeCalculator();
    
    public SelectAlbumAdapter(Context context, List<AlbumObj> list) {
        super(context,list);
        
    }
    
    public SelectAlbumAdapter(Context context, List<AlbumObj> list,boolean isShowCreate) {
        super(context,list);
        mIsShowCreate = isShowCreate;
    }
    private int[] getLayoutSize(){
      // A width of 0 means nothing has been measured yet, so the sizes are computed once from the
      // context and then reused.
      if(mAlbumCoverSizeCalculator.getLayoutSize()[0] == 0){
          mAlbumCoverSizeCalculator.calculateAlbumMeasure(mContext);
      }
      return mAlbumCoverSizeCalculator.getLayoutSize();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only freshly inflated views get the layout size and cover margin; recycled views already
        // have them.
        boolean shouldMeasure = false;
        if(convertView==null){
            shouldMeasure = true;
            
        }
        // The parent builds and binds the row and leaves its ViewHolder in the view's tag, which
        // is read back next.
        View view = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder)view.getTag();
        int[] layoutSize = getLayoutSize();
        if(shouldMeasure){
          view.setLayoutParams(new AbsListView.LayoutParams(layoutSize[0], layoutSize[1]));
          View imageview = view.findViewById(R.id.iv_albums_cover);
          mAlbumCoverSizeCalculator.setImageMargin(imageview);
        }
        // With the create entry on, position 0 is drawn as the "add" cell, whatever album sits at
        // index 0 of the list.
        if (position == 0 && mIsShowCreate) {
            holder.ImageVcover.setImageResource(R.drawable.album_bg_add);
            holder.hideAlbumViews();
        } else if(mList.get(position).isSelected){
            
        }
        // Every cell hides the delete button, so album cells here can't be deleted.
        holder.mIvItemDelete.setVisibility(View.GONE);
        
        return view;
    }
    

}
