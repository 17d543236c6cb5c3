/*
 * An ImageView that paints extra layers over its image: a cover drawable stretched past the view
 * edges by its own padding, a square badge with a like count in the top-right corner, and a
 * translucent bottom band with an icon and a one-line title cut to fit. Drawing and touch handling
 * share mLikeClickRect: onDraw records the badge bounds there, or empties it when likes are
 * hidden, and onTouchEvent tests touches against it, widened by the touch slop, to fire
 * OnLikeClickListener on release. The clickable area therefore follows whatever the last draw pass
 * laid out.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.DisplayUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.VersionUtil;

public class SquareImageView extends ImageView{
    private static final String TAG = "SquareImageView";
    /**
     * Values for mTouchMode; TOUCH_MODE_DOWN marks a gesture that began on the badge, and the
     * pre-Honeycomb branch of onTouchEvent keeps consuming events while it is set.
     */
    private static final int TOUCH_MODE_DOWN = 1;
    private static final int TOUCH_MODE_CANCLE = 2;
    /**
     * Title for the bottom band; TextUtils.isEmpty is used, so an empty or null title skips the
     * band entirely.
     */
    private String name = "";
    /**
     * Drawn as-is in the badge and never parsed as a number.
     */
    private String like_count = "0";
    private boolean hasLike = true;

    /**
     * Badge bounds in view coordinates, written by onDraw and read by pointInRectf.
     */
    private Rect mLikeClickRect = new Rect();
    private int mTouchMode;
    private float downX, downY;
    private ViewConfiguration mConfig;
    /**
     * Scaled touch slop in pixels, used to enlarge the badge hit area on every side.
     */
    private float mMinTouchSlop;
    /**
     * Checked and then reset to true on ACTION_UP, so each new gesture starts out as a possible
     * click.
     */
    private boolean isClick = true;
    
    private TextPaint like_paint;

    public SquareImageView(Context context) {
        super(context);
        init(context,null);
    }
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context, attrs);
    }
    
    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    /**
     * Resolves paints, drawables and dp-based spacings once, so onDraw only positions them;
     * getPadding fills the padding rects that onDraw uses to outset the cover and to size the
     * badge content area.
     */
    private void init(Context context,AttributeSet attrs){
        mConfig = ViewConfiguration.get(context);
        mMinTouchSlop = mConfig.getScaledTouchSlop();
        Resources res = context.getResources();
        
        like_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        like_paint.density = res.getDisplayMetrics().density;
        like_paint.setColor(Color.WHITE);
        like_paint.setTextSize(res.getDimensionPixelSize(R.dimen.square_item_text_size));
        
        mDrawableBg = res.getDrawable(R.drawable.bg_cover);
        mDrawableBg.getPadding(mBgPaddingRect);
        
        mPositingIcon = res.getDrawable(R.drawable.icon_position); 
        bottom_padding_Top = DisplayUtil.dip2px(getContext(), 4); 
        bottom_tv_padding_left = DisplayUtil.dip2px(getContext(), 3);
        bottom_icon_padding_left = DisplayUtil.dip2px(getContext(), 7);
        
        mDrawalbeLikeBg = context.getResources().getDrawable(R.drawable.bg_round_rectangle);
        like_bg_top = DisplayUtil.dip2px(getContext(), 5)  ;
        like_bg_right = DisplayUtil.dip2px(getContext(), 5) ;
        like_tv_left = DisplayUtil.dip2px(getContext(), 3) ;
        // All four text insets share the same 3dp value.
        like_tv_right = like_tv_left;
        like_tv_bottom = like_tv_left;
        like_tv_top = like_tv_left;
        mDrawalbeLikeBg.getPadding(mLikeBgPaddingRect);
        
    }

    
    // bottom title
    private int bottom_padding_Top;
    private int bottom_tv_padding_left;
    private int bottom_icon_padding_left;    
    private Drawable mPositingIcon;    
    
    private Rect mBgPaddingRect = new Rect();
    private Drawable mDrawableBg;
    
    // praise bg
    private int[] likeCenterTopPos = new int[2];
    private Drawable mDrawalbeLikeBg;
    private Rect mLikeBgPaddingRect = new Rect();
    
    private int like_bg_top;
    private int like_bg_right;
    private int like_icon_left;
    private int like_icon_top_or_bottom;
    private int like_tv_left;
    private int like_tv_top;
    private int like_tv_right;
    private int like_tv_bottom;
    
    
    /**
     * Runs after ImageView has drawn the image, so every layer sits on top; the order cover,
     * badge, band matters because later layers overdraw earlier ones.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        Resources res = getContext().getResources();
        int bandHeight;
        Rect rect;
        
        // draw bg
        mDrawableBg.setBounds(0 - mBgPaddingRect.left, 0 - mBgPaddingRect.top, width + mBgPaddingRect.right, height + mBgPaddingRect.bottom);
        // The bounds were outset by the drawable's padding: with padding 4 on a 200-pixel view
        // they run from -4 to 204, so the padded content lines up with the view edges.
        mDrawableBg.draw(canvas);
        
        // draw  like bg
        if(hasLike){
            Layout likelayout = makeLayout("" + like_count);
            canvas.save();
            // Smallest content width: the drawable's minimum width minus its horizontal padding.
            int like_bg_width = mDrawalbeLikeBg.getMinimumWidth()-mLikeBgPaddingRect.left-mLikeBgPaddingRect.right;
            int tw = likelayout.getWidth();
            int th = likelayout.getHeight();
            
            // Widens the badge to fit the text plus insets. With minimum width 40 and padding 5+5,
            // the content floor is 30; text 20 wide needs 3+20+3=26, so 30 is kept and padding
            // brings the badge back to 40.
            like_bg_width = Math.max(like_bg_width, like_tv_left+tw+like_tv_right);
            like_bg_width += mLikeBgPaddingRect.left+mLikeBgPaddingRect.right;
            
            // Height equals width, so the badge is square and a longer count makes it grow in both
            // directions.
            int like_bg_height = like_bg_width;
            
            // Anchors the badge's right edge like_bg_right pixels in from the view's right edge.
            int translate_x = width - like_bg_width - like_bg_right ; 
            int translate_y =  like_bg_top ;
            
            mDrawalbeLikeBg.setBounds(new Rect(0, 0, like_bg_width, like_bg_height));
            canvas.translate(translate_x, translate_y );
            mDrawalbeLikeBg.draw(canvas);
            // Half of the space left after text width and horizontal padding, with +1 rounding odd
            // remainders up: width 40, text 20 and padding 5+5 give (40-20-10+1)/2 = 5.
            int tx = (like_bg_width - tw - mLikeBgPaddingRect.left - mLikeBgPaddingRect.right + 1) / 2;
            int ty = (like_bg_height-th-mLikeBgPaddingRect.top-mLikeBgPaddingRect.bottom-like_tv_top)/2;
            canvas.translate(tx , ty);
            likelayout.draw(canvas);
            // Undoes both translations so the bottom band is drawn in view coordinates.
            canvas.restore();
            
            // Stored untranslated, so onTouchEvent can hit-test the raw event coordinates.
            mLikeClickRect.set(translate_x, translate_y,  translate_x+like_bg_width, translate_y + like_bg_height );
        }else{
            // no like area to click
            mLikeClickRect.setEmpty();
        }
        
        // draw a translout rect,and bottom title    
        if(!TextUtils.isEmpty(name)){
            bandHeight = res.getDimensionPixelSize(R.dimen.band_height) ;
            rect = new Rect(0, height - bandHeight, width, height);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(res.getColor(R.color.transparent_fifty_percent));
            canvas.drawRect(rect, paint);
            
            int positing_Left = bottom_icon_padding_left;
            // The icon starts bottom_padding_Top below the band's top, and its height is the band
            // minus twice that padding, leaving equal margins above and below.
            int positing_Top = (height - bandHeight)+bottom_padding_Top ;
            
            canvas.save();
            canvas.translate(positing_Left, positing_Top);
            mPositingIcon.setBounds(new Rect(0, 0, mPositingIcon.getIntrinsicWidth(), bandHeight-bottom_padding_Top*2 ));
            mPositingIcon.draw(canvas);
            canvas.restore();
            
            canvas.save();
            paint.setColor(Color.WHITE);
            float textSize = res.getDimensionPixelSize(R.dimen.square_item_text_size);
            paint.setTextSize(textSize);
            // drawText takes a baseline, which ends up at height - bandHeight + textSize + 2; with
            // a band of 40 and text size 20 the baseline sits 18 pixels above the bottom.
            float textHeight= bandHeight-textSize-2;
            
            // getBounds() is read after the setBounds call above, so this is the icon's intrinsic
            // width plus both paddings.
            int tvLeft = mPositingIcon.getBounds().right + bottom_tv_padding_left + positing_Left;
            int maxTvWidth = width - tvLeft;
            
            String tvString = name;
            int strWidth = getStringWidth(paint, name);
            // Too long: keep the prefix that getStringByWidth allows and append an ellipsis
            // character.
            if(strWidth > maxTvWidth) {
                tvString = getStringByWidth(paint , name , maxTvWidth) + "\u2026";
            }
            
            canvas.drawText(tvString, tvLeft, height - textHeight, paint);
            canvas.restore();
        }
    }
    
    /**
     * The layout width is the text's measured width, so the Layout's width and height give the
     * exact text box the badge has to fit.
     */
    private Layout makeLayout(CharSequence text) {
        // Support multiline, just in case we need it... but round up to
        // whole pixel to avoid ellipsizing.
        return new StaticLayout(text, like_paint,
                (int) FloatMath.ceil(Layout.getDesiredWidth(text, like_paint)), Layout.Alignment.ALIGN_OPPOSITE, 1f, 0f, true);
    }
    
    /**
     * Adds up each character's width after rounding it up on its own, so the total is at least the
     * sum of the raw widths; null or empty input gives 0.
     */
    private int getStringWidth(Paint paint , String str){
        int iRet = 0;  
        if (str != null && str.length() > 0) {  
            int len = str.length();  
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);  
            for (int j = 0; j < len; j++) {  
                iRet += (int) Math.ceil(widths[j]);  
            }  
        }  
        return iRet;
    }
    
    /**
     * Adds up character widths until the next one would reach width, then drops that character and
     * the one before it. With widths of 10 and width 35, j=3 brings the sum to 40 >= 35 and
     * substring(0,2) is returned. If everything fits, or width <= 0, the whole string comes back.
     */
    private String getStringByWidth(Paint paint , String str ,float width){
        String retStr = str;  
        if (str != null && str.length() > 0 && width > 0) {  
            int len = str.length();  
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            
            float currentWidth = 0;
            for (int j = 0; j < len; j++) {  
                if((widths[j] + currentWidth) >= width){
                    retStr = str.substring(0, Math.max(0, j-1));
                    break;
                }
                currentWidth += widths[j];
            }  
        }  
        return retStr;
    }

    /**
     * Neither title setter invalidates, so a new title appears on the next redraw.
     */
    public void setName(String name) {
        this.name = name;
    }
    
    public void setBottomTitle(String name){
        this.name = name;
    }
    
    /**
     * Takes effect on the next draw; hiding the badge empties mLikeClickRect, which turns off like
     * clicks.
     */
    public void setHasLike(boolean hasLike){
        this.hasLike = hasLike;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LogUtils.d(TAG , "dispatchTouchEvent " + ev.getAction());
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Consumes down, move and up events inside the slop-widened badge area and fires the like
     * click on release; anything it does not consume goes to ImageView's own handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        LogUtils.d(TAG,"mLikeClickRect = " + mLikeClickRect.toString() + "event.getX() = "+ event.getX()+",event.getY() = "+event.getY());
        if(pointInRectf((int)event.getX(),(int)event.getY(),mMinTouchSlop)){
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.d(TAG, "ACTION_DOWN" );
                
                mTouchMode = TOUCH_MODE_DOWN;
                
                downX = event.getX();
                downY = event.getY();
                handled = true;
                break;
                
            // Fires the like click only if isClick is still set from this gesture.
            case MotionEvent.ACTION_UP:
                LogUtils.d(TAG, "ACTION_UP" );
                
                downX = -1;
                downY = -1;
                
                LogUtils.d(TAG,"ACTION_UP isClick = " + isClick);  
                if (isClick) {
                    performLikeClick();
                }
                isClick = true;
                mTouchMode = TOUCH_MODE_CANCLE;
                handled = true; 
                break;
                
            // Not consumed, so a cancel falls through to super.onTouchEvent.
            case MotionEvent.ACTION_CANCEL:
                break;
            
            case MotionEvent.ACTION_MOVE:
                isClick = pointInRectf(event.getX(), event.getY(), mMinTouchSlop);
                LogUtils.d(TAG,"ACTION_MOVE isClick = " + isClick + ", mMinTouchSlop = " + mMinTouchSlop);
                LogUtils.d(TAG, "ACTION_MOVE" );
                handled = true; 
                break;
            default:
                break;
            }
            
        } else if (VersionUtil.getVersion() < Build.VERSION_CODES.HONEYCOMB) {
            // Below API 11, once a gesture started on the like area, consume the rest of it
            // so it is not passed on to the parent view
            if (mTouchMode == TOUCH_MODE_DOWN) {
                LogUtils.d(TAG,"mTouchMode == TOUCH_MODE_DOWN");
                // getActionMasked strips the pointer index bits, so multi-touch ups and cancels
                // still match.
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    LogUtils.d(TAG, "mTouchMode == TOUCH_MODE_CANCLE");
                    mTouchMode = TOUCH_MODE_CANCLE;
                }

                handled = true;
            }
        }  
        
        if( ! handled){
            handled = super.onTouchEvent(event);
        }
        return handled;
    }
    
    /**
     * Does nothing when no listener is set.
     */
    private void performLikeClick(){
        LogUtils.d(TAG, "performLikeClick mOnLikeClickListener = " + mOnLikeClickListener);
        if(mOnLikeClickListener != null){
            mOnLikeClickListener.onLikeClick(this);
        }
    }
    /**
     * Left and top edges are inclusive, right and bottom exclusive, and each side is pushed out by
     * slop: with a rect spanning 150 to 190 and slop 8, x from 142 up to (not including) 198 hits.
     */
    private boolean pointInRectf(float localX, float localY, float slop) {
        return localX >= -slop+mLikeClickRect.left && localY >= -slop+mLikeClickRect.top &&
                localX < (mLikeClickRect.right)+slop && localY < (mLikeClickRect.bottom)+slop;
    }
    
    public interface OnLikeClickListener {
        /**
         * Called when a like in the view has been clicked.
         *
         * @param v The view that was clicked.
         */
        void onLikeClick(SquareImageView v);
    }
    
    // like
    private OnLikeClickListener mOnLikeClickListener;
    public void setOnLikeClickListener(OnLikeClickListener listener){
        this.mOnLikeClickListener = listener;
    }
    
    public void setLikeCount(String count){
        this.like_count = count;
        // The whole view is redrawn, since the badge may grow beyond its last drawn area.
        invalidate();
    }
    
    public int[] getLikeCenterPositon(){
        int pos[] = new int[2];
        this.getLocationInWindow(pos);
        pos[0] +=  likeCenterTopPos[0] ;
        return null;
    }

}
