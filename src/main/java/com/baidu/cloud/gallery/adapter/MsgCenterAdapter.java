/*
 * List adapter for message-center entries, each a MsgCenterBean rendered according to its numeric
 * type. getView inflates or recycles a row with a ViewHolder and then calls bindItemContent, which
 * resolves the bean and dispatches to bindTypeData. Types 15, 22 and 23 show a framed picture
 * loaded by bindPic through the shared cache and the loader, while the other handled types show
 * mDefaultBm without a frame. For type 19 rows with an unhandled request, the agree and reject
 * buttons go to onClick, which forwards the bean's ids and the position to the MsgCenterOperate
 * listener.
 */
package com.baidu.cloud.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.MsgCenterBean;
import com.baidu.cloud.gallery.lib.ImageLoader;
import com.baidu.cloud.gallery.util.LogUtils;

import java.util.List;

public class MsgCenterAdapter extends ImageAdapter implements View.OnClickListener{

    private List<MsgCenterBean> mList;

    private LayoutInflater inflater = null;

    private Context mContext;

    private Bitmap mDefaultBm;  // 默认显示图片
    
    /**
     * Callback for the join-request buttons; position is the adapter position of the clicked row.
     */
    public interface MsgCenterOperate{
        void onAgreeJoin(String userId,String optId,int position);
        
        void onRejectJoin(String userId,String optId,int position);
    }
    
    /**
     * These three paddings are read lazily from dimensions in setPicFrame, and zero means they are
     * not yet loaded.
     */
    private int mPicFramePadding = 0;   // 图片边框padding
    private int mPicFramePaddingTop = 0;    // 图片边框padding
    private int mPicFramePaddingBottom = 0; // 图片边框padding
    /**
     * Created on first use and created again whenever its bitmap is missing or recycled.
     */
    private BitmapDrawable mPicFrameBm; // 图片边框背景
    
    public MsgCenterAdapter(Context context, List<MsgCenterBean> list) {
        mList = list;
        init(context);
    }
    
    /**
     * Same as the two-argument constructor, but it also registers the join-request listener.
     */
    public MsgCenterAdapter(Context context, List<MsgCenterBean> list,MsgCenterOperate msgCenterOperate) {
        mList = list;
        init(context);
        this.mMsgCenterOperate = msgCenterOperate;
    }
    
    
    /**
     * Must run before any row is bound, because getView uses the inflater and bindPic enqueues
     * work on mImageLoader.
     */
    private void init(Context context){
        inflater = LayoutInflater.from(context);
        mContext = context;
        mImageLoader = new ImageLoader(context.getApplicationContext());
        mImageLoader = new ImageLoader(mContext);
    }

    /**
     * Keeps the row's child views in the row's tag so that recycled rows skip findViewById.
     */
    public static class ViewHolder {
        ImageView ivPic;
        TextView tvTitle;
        TextView tvDesc;
        TextView tvDate;
        Button btAgree;
        Button btReject;
        ViewGroup VgLayoutBottom;
    }

    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.msg_center_item, null);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) convertView.findViewById(R.id.msg_center_item_pic);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.msg_center_item_title);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.msg_center_item_desc);
            holder.tvDate = (TextView) convertView.findViewById(R.id.msg_center_item_date);
            holder.btAgree = (Button) convertView.findViewById(R.id.msg_center_item_btn_sure);
            holder.btReject = (Button) convertView.findViewById(R.id.msg_center_item_btn_cancle);
            holder.VgLayoutBottom = (ViewGroup) convertView.findViewById(R.id.msg_center_item_layout_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItemContent(holder,position);
        return convertView;
    }

    @Override
    public int getCount() {
        // Reads the caller's list directly with no copy, so the count follows changes made to that
        // list.
        return mList.size();
    }

    /**
     * Out-of-range positions give null and a warning instead of an exception; for example,
     * position 5 with 5 items returns null.
     */
    @Override
    public MsgCenterBean getItem(int position) {
        MsgCenterBean msgCenterBean = null;
        if (position < getCount()&&position >= 0) {
            msgCenterBean = mList.get(position);
        }else{
            LogUtils.w(TAG, "position >= getCount()||position < 0; postion= " + position);
        }
        return msgCenterBean;
    }

    /**
     * Ids are the bean's hashCode, or -1 when the position is out of range.
     */
    @Override
    public long getItemId(int position) {
        MsgCenterBean msgCenterBean = getItem(position);
        return msgCenterBean != null ? msgCenterBean.hashCode() : -1;
    }
    
    /**
     * Nothing is bound for an out-of-range position, so a recycled row keeps its previous content.
     */
    private void bindItemContent(ViewHolder holder,int pos){
        MsgCenterBean msgCenterBean = getItem(pos);
        if (msgCenterBean != null) {
            int type = msgCenterBean.getType();
            if (mDefaultBm != null && mDefaultBm.isRecycled()) {
            }
            bindTypeData(type,msgCenterBean,holder,pos);
        }
    }
    
    /**
     * The cases set the frame, picture, title, date, description and bottom bar explicitly because
     * rows are recycled across types; an unknown type matches default and leaves the recycled
     * row's views unchanged.
     */
    private void bindTypeData(int type,MsgCenterBean msgCenterBean,ViewHolder holder,int position){
        switch (type) {
            case 10:
                // Types 10, 11, 12, 9, 17 and 18 show the default bitmap without a frame and hide
                // the description and bottom bar.
                setPicFrame(holder.ivPic, false);
                holder.ivPic.setImageBitmap(mDefaultBm);
                holder.tvTitle.setText(mContext.getResources().getString(R.string.msg_center_i_photos_deleted_title,msgCenterBean.getGroupName(),msgCenterBean.getPictureDesc()));
                holder.tvDate.setText(msgCenterBean.getCreateTimeFormat());
                holder.tvDesc.setVisibility(View.GONE);
                holder.VgLayoutBottom.setVisibility(View.GONE);
                break;
            case 11:
                setPicFrame(holder.ivPic, false);
                holder.ivPic.setImageBitmap(mDefaultBm);
                holder.tvTitle.setText(mContext.getResources().getString(R.string.msg_center_i_post_deleted_title,msgCenterBean.getGroupName(),msgCenterBean.getPostTitle()));
                holder.tvDate.setText(msgCenterBean.getCreateTimeFormat());
                holder.tvDesc.setVisibility(View.GONE);
                holder.VgLayoutBottom.setVisibility(View.GONE);
                break;
            case 15:
                // Types 15, 22 and 23 show the framed picture and use the message content as the
                // description.
                setPicFrame(holder.ivPic, true);
                // Records the group cover URL on the bean before bindPic queues the bean for
                // loading.
                msgCenterBean.mCurrentLoadUrl = msgCenterBean.getGroupCoverPicUrl();
                bindPic(holder.ivPic,msgCenterBean);
                holder.tvTitle.setText(mContext.getResources().getString(R.string.msg_center_i_post_discussed_title,msgCenterBean.getUserName()));
                holder.tvDate.setText(msgCenterBean.getCreateTimeFormat());
                holder.tvDesc.setVisibility(View.VISIBLE);
                holder.tvDesc.setText(msgCenterBean.getContent());
                holder.VgLayoutBottom.setVisibility(View.GONE);
                break;
            case 23:
                setPicFrame(holder.ivPic, true);
                // Types 23 and 22 record the bean's own picture URL instead of the group cover.
                msgCenterBean.mCurrentLoadUrl = msgCenterBean.getPicUrl();
                bindPic(holder.ivPic,msgCenterBean);
                holder.tvTitle.setText(mContext.getResources().getString(R.string.msg_center_i_discuss_replyed_title,msgCenterBean.getUserName()));
                holder.tvDate.setText(msgCenterBean.getCreateTimeFormat());
                holder.tvDesc.setVisibility(View.VISIBLE);
                holder.tvDesc.setText(msgCenterBean.getContent());
                holder.VgLayoutBottom.setVisibility(View.GONE);
                break;
            case 22:
                setPicFrame(holder.ivPic, true);
                msgCenterBean.mCurrentLoadUrl = msgCenterBean.getPicUrl();
                bindPic(holder.ivPic,msgCenterBean);
                holder.tvTitle.setText(mContext.getResources().getString(R.string.msg_center_photo_discussed_title,msgCenterBean.getUserName()));
                holder.tvDate.setText(msgCenterBean.getCreateTimeFormat());
                holder.tvDesc.setVisibility(View.VISIBLE);
                holder.tvDesc.setText(msgCenterBean.getContent());
                holder.VgLayoutBottom.setVisibility(View.GONE);
                break;
            case 12:
                setPicFrame(holder.ivPic, false);
                holder.ivPic.setImageBitmap(mDefaultBm);
                holder.tvTitle.setText(mContext.getResources().getString(R.string.msg_center_got_kicked_out_group_album,msgCenterBean.getGroupName()));
                holder.tvDate.setText(msgCenterBean.getCreateTimeFormat());
                holder.tvDesc.setVisibility(View.GONE);
                holder.VgLayoutBottom.setVisibility(View.GONE);
                break;
            case 9:
                setPicFrame(holder.ivPic, false);
                holder.ivPic.setImageBitmap(mDefaultBm);
                holder.tvTitle.setText(mContext.getResources().getString(R.string.msg_center_someone_join_group_album,msgCenterBean.getUserName(),msgCenterBean.getGroupName()));
                holder.tvDate.setText(msgCenterBean.getCreateTimeFormat());
                holder.tvDesc.setVisibility(View.GONE);
                holder.VgLayoutBottom.setVisibility(View.GONE);
                break;
            case 19:
                setPicFrame(holder.ivPic, false);
                holder.ivPic.setImageBitmap(mDefaultBm);
                holder.tvTitle.setText(mContext.getResources().getString(R.string.msg_center_apply_join_group_album,msgCenterBean.getUserName(),msgCenterBean.getGroupName()));
                holder.tvDate.setText(msgCenterBean.getCreateTimeFormat());
                
                // 0: not handled yet, 1: agreed, 2: rejected
                int joinTpye = msgCenterBean.getHandleJoinType();
                // Each button's tag stores the row position so that onClick can find the bean
                // again.
                if (joinTpye == 0) {
                    holder.tvDesc.setVisibility(View.VISIBLE);
                    holder.tvDesc.setText(msgCenterBean.getApplyContent());
                    holder.VgLayoutBottom.setVisibility(View.VISIBLE);
                    holder.btAgree.setTag(position);
                    holder.btAgree.setOnClickListener(this);
                    
                    holder.btReject.setTag(position);
                    holder.btReject.setOnClickListener(this);
                }else if(joinTpye == 1){
                    holder.tvDesc.setVisibility(View.GONE);
                    holder.tvTitle.setText(mContext.getResources().getString(R.string.msg_center_agreee_join_it,msgCenterBean.getUserName(),msgCenterBean.getGroupName()));
                    holder.VgLayoutBottom.setVisibility(View.GONE);
                }else if(joinTpye == 2){
                    holder.tvDesc.setVisibility(View.GONE);
                    holder.tvTitle.setText(mContext.getResources().getString(R.string.msg_center_reject_join_it,msgCenterBean.getUserName(),msgCenterBean.getGroupName()));
                    holder.VgLayoutBottom.setVisibility(View.GONE);
                }
                break;
            case 17:
                setPicFrame(holder.ivPic, false);
                holder.ivPic.setImageBitmap(mDefaultBm);
                holder.tvTitle.setText(mContext.getResources().getString(R.string.msg_center_join_group_album_succ,msgCenterBean.getGroupName()));
                holder.tvDate.setText(msgCenterBean.getCreateTimeFormat());
                holder.tvDesc.setVisibility(View.GONE);
                holder.VgLayoutBottom.setVisibility(View.GONE);
                break;
            case 18:
                setPicFrame(holder.ivPic, false);
                holder.ivPic.setImageBitmap(mDefaultBm);
                holder.tvTitle.setText(mContext.getResources().getString(R.string.msg_center_join_group_album_fail,msgCenterBean.getGroupName()));
                holder.tvDate.setText(msgCenterBean.getCreateTimeFormat());
                holder.tvDesc.setVisibility(View.GONE);
                holder.VgLayoutBottom.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    
    /**
     * Decodes a drawable resource, or returns null once free() has cleared the context.
     */
    private Bitmap createBitmap(int resource){
        return mContext == null ? null : BitmapFactory.decodeResource(mContext.getResources(), resource);
    }
    
    
    
    /**
     * Set by the three-argument constructor or by setOnMsgCenterOperate; onClick does nothing
     * while it is null.
     */
    private MsgCenterOperate mMsgCenterOperate;
    
    public void setOnMsgCenterOperate(MsgCenterOperate msgCenterOperate){
        this.mMsgCenterOperate = msgCenterOperate;
    }
    
    /**
     * Only the buttons wired in bindTypeData reach here, and the bean is looked up again, so a
     * position that is now out of range is ignored.
     */
    @Override
    public void onClick(View v) {
        if (mMsgCenterOperate != null) {
            // The tag is unboxed, so it must be the Integer stored in bindTypeData.
            int pos = (Integer)v.getTag();
            MsgCenterBean msgCenterBean = getItem(pos);
            if (msgCenterBean != null) {
                switch (v.getId()) {
                case R.id.msg_center_item_btn_sure:
                    // The bean's group id is passed as the optId argument.
                    mMsgCenterOperate.onAgreeJoin(msgCenterBean.getUserId(), msgCenterBean.getGroupId(), pos);
                    break;
                    
                case R.id.msg_center_item_btn_cancle:
                    mMsgCenterOperate.onRejectJoin(msgCenterBean.getUserId(),msgCenterBean.getGroupId(), pos);
                    break;

                default:
                    break;
                }
            }
        }
    }
    
    private void bindPic(final ImageView iv,final MsgCenterBean msgCenterBean){
        // While hidden, the picture and frame are cleared and nothing is queued; the tag is
        // cleared so pending results are not shown.
        if (hide) {
            iv.setTag(null);
            iv.setImageBitmap(null);
            setPicBgNull(iv);
        } else {
            // The tag holds the cache key so that the callback can tell whether the view has since
            // been rebound to another bean.
            final String key = msgCenterBean.getImageCacheKey();
            Bitmap bitmap = mCache.get(key);
            iv.setTag(key);
            // The default bitmap is shown first, so a cache hit replaces it below and a miss shows
            // it until the load returns.
            iv.setImageBitmap(mDefaultBm);
            if (bitmap == null) {
                ImageLoader.WorkItem workItem = new ImageLoader.WorkItem(msgCenterBean, iv,0 ,new ImageLoader.Callback() {
                    
                    @Override
                    public void onFinished(final Bitmap bm) {
                        // The result is cached before the view is checked, so it is kept even when
                        // the view now shows another key.
                        mCache.put(msgCenterBean.getImageCacheKey(), bm);
                        final Context context = mContext;
                        // free() clears mContext, so a load that finishes after free() stops here
                        // without posting.
                        if (context == null) {
                            LogUtils.w(TAG, "bindPic() onFinished mContext == null!");
                            return;
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                String imgTag = (String) iv.getTag();
                                // The bitmap is applied only when it is non-null, the view still
                                // carries this bean's key, and the adapter has not been freed in
                                // the meantime.
                                if (imgTag != null && bm != null && imgTag.equals(msgCenterBean.getImageCacheKey())) {
                                    if (mContext == null) {
                                        LogUtils.w(TAG, "bindPic() onFinished mContext == null!");
                                    } else {
                                        iv.setImageBitmap(bm);
                                    }
                                } else if (imgTag != null && imgTag.equals(msgCenterBean.getImageCacheKey())) {
                                    // If the load returned null while the view still shows this
                                    // key, the frame background and padding are removed.
                                    setPicBgNull(iv);
                                }
                            }
                        });
                    }
                });
                mImageLoader.enQueue(workItem);
            } else {
                // A cache hit is shown directly and nothing is queued.
                iv.setVisibility(View.VISIBLE);
                iv.setImageBitmap(bitmap);
            }
        }
        
    }

    /**
     * Rows must not be bound after this, because binding reads resources through mContext.
     */
    @Override
    public void free() {
        super.free();
        mContext = null;
        inflater = null;
        // The default bitmap is recycled only if it is not recycled already, and then the
        // reference is dropped.
        if (mDefaultBm != null && !mDefaultBm.isRecycled()) {
            mDefaultBm.recycle();
            mDefaultBm = null;
        }
        
        mMsgCenterOperate = null;
    }
    
    // 显示或隐藏图片边框
    private void setPicFrame(ImageView iv,boolean isShowPic){
        // Rebuilds the frame drawable when it is absent or its bitmap is missing or recycled.
        if (mPicFrameBm == null || mPicFrameBm.getBitmap() == null || mPicFrameBm.getBitmap().isRecycled()) {
            mPicFrameBm = new BitmapDrawable(mContext.getResources(), createBitmap(R.drawable.bg_msg_center_pic_frame));
        }
        // Each padding is read from dimensions only while it is still zero, so a dimension that
        // resolves to zero is read again on every call.
        if (mPicFramePadding == 0) {
            LogUtils.d(TAG, "mPicFramePadding = "+mPicFramePadding);
            mPicFramePadding = (int)mContext.getResources().getDimension(R.dimen.msg_center_pic_frame);
        }
        if (mPicFramePaddingTop == 0) {
            LogUtils.d(TAG, "mPicFramePaddingTop = "+mPicFramePaddingTop);
            mPicFramePaddingTop = (int)mContext.getResources().getDimension(R.dimen.msg_center_pic_frame_top);
        }
        if (mPicFramePaddingBottom == 0) {
            LogUtils.d(TAG, "mPicFramePaddingBottom = "+mPicFramePaddingBottom);
            mPicFramePaddingBottom = (int)mContext.getResources().getDimension(R.dimen.msg_center_pic_frame_bottom);
        }
        // Hiding resets the background and padding because the view may be recycled from a framed
        // row.
        if (isShowPic) {
            iv.setBackgroundDrawable(mPicFrameBm);
            iv.setPadding(mPicFramePadding, mPicFramePaddingTop, mPicFramePadding, mPicFramePaddingBottom);
        }else{
            iv.setBackgroundDrawable(null);
            iv.setPadding(0, 0, 0, 0);
        }
    }
    
    // 去除图片边框背景和padding
    private void setPicBgNull(ImageView iv){
        // Undoes what setPicFrame(iv, true) applied.
        iv.setBackgroundDrawable(null);
        iv.setPadding(0, 0, 0, 0);
    }
}
