/*
 * A GridView that restyles the platform fast scroller through reflection and draws a date label
 * beside its thumb. The constructor swaps the scroller's thumb drawable, doubles the thumb width
 * and, on Honeycomb and later, removes its track. Each dispatchDraw reads the scroller's private
 * thumb position and state, finds the grid row under the thumb, and renders a TimeBarUtil bitmap
 * for that row's PicInfo.dateAdded, fading it once the scroller is idle. Touches go first to a
 * time-list overlay while it is flagged visible, then to a GestureDetector that reports taps on
 * the label, then to GridView. setTimeListView must be called before exitTimeListWindow runs or a
 * key reaches onKeyDown, since both dereference that view.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.TimeBarUtil;

import java.lang.reflect.Field;

public class TimeBarGridView extends GridView {
    private static final String TAG = "TimeBarGridView";
    /**
     * Fast scroller state read by reflection; 0 means idle and starts the label fade.
     */
    private static final int STATE_NONE = 0;

    private static final int STATE_EXIT = 4;
    /**
     * pointToPosition tests one child per step of this size, which lines up with rows only when
     * the grid has three columns.
     */
    private static final int COLUMN_NUM = 3;
    /**
     * Sentinel: no label has been shown yet, so nothing is drawn until the thumb lands on a row.
     */
    private static final int UNINITIALIZED_POSITION = -3;
    /**
     * Returned by pointToPosition when the thumb is still over the row already shown, which tells
     * the caller to reuse the current bitmap.
     */
    private static final int ORIGIN_POSITION = -2;
    private TimeBarUtil mTimeBarUtil;
    private BitmapDrawable mDrawable;
    /**
     * Adapter position whose date the label currently shows.
     */
    private int mLastPosition;
    private boolean mTimeBarVisibility;
    private int mState;
    /**
     * Copied from the scroller on each read; the label is drawn translated down by this amount.
     */
    private int mThumbY;
    /**
     * Label alpha: held at 255 while the scroller is active, then lowered by 15 per frame once it
     * is idle.
     */
    private int mAlpha;
    private boolean mIsTransluent;
    private GestureDetector mGesture; 
    private float downX, downY;
    private OnTimeBarClickListener mOnTimeBarClickListener;
    private boolean mIsTimeListVisible = false;
    private View mTimeListView;

    /**
     * This is the only constructor, so the view needs an AttributeSet, as in layout inflation.
     * TimeBarUtil is created before the first draw, which needs it, and restore sets the sentinel
     * state.
     */
    public TimeBarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTimeBarMode(TimeBarUtil.Mode.CALENDAR);
        initThumbDrawable();
        restore();
    }
    
    /**
     * postInvalidate can be called from any thread; the next draw adds or drops the dark overlay.
     */
    public void setTranslunt(boolean b){
        mIsTransluent = b;
        postInvalidate();
    }
    
    /**
     * Works only on AbsListView's private mFastScroller fields. If any lookup fails, the exception
     * is printed and the remaining steps are skipped, including creating mGesture, which
     * dispatchTouchEvent handles by checking it for null.
     */
    private void initThumbDrawable(){
        try {
            Field f = AbsListView.class.getDeclaredField("mFastScroller");
            f.setAccessible(true);
            Object o = f.get(this);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                Field overLayDrawable = o.getClass().getDeclaredField("mTrackDrawable");
                overLayDrawable.setAccessible(true);
                overLayDrawable.set(o, null);   
            }
            Field mThumbDrawable = o.getClass().getDeclaredField("mThumbDrawable");
            mThumbDrawable.setAccessible(true);
            Drawable drawable = (Drawable)mThumbDrawable.get(o);
            Drawable timebarThumb = getResources().getDrawable(R.drawable.timebar_thumb);
            mThumbDrawable.set(o, timebarThumb);
            Drawable drawable1 = getResources().getDrawable(R.drawable.timebar_slide_normal);
            Field thumbW = o.getClass().getDeclaredField("mThumbW");
            thumbW.setAccessible(true);
            // The thumb width becomes twice the width of the slide image.
            thumbW.setInt(o, drawable1.getIntrinsicWidth() * 2);
            mGesture = new GestureDetector(getContext(), mOnGesture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Children are drawn first, so the label and dim overlay sit above them. Translating by
     * mThumbY and back again keeps any later drawing on this canvas unshifted.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(mTimeBarVisibility){
            mDrawable = generateTimeBarDrawable();
        }
        if(null != mDrawable && mTimeBarVisibility){
            canvas.translate(0, mThumbY);
            mDrawable.draw(canvas);
            canvas.translate(0, -mThumbY);
            if(mIsTransluent){
                // Dims the whole grid with a black layer at alpha 150 out of 255.
                canvas.drawARGB(150, 0, 0, 0);
            }
        }
    }
    
    /**
     * Besides returning the thumb bounds, this refreshes mThumbY and mState from the scroller; it
     * returns null on any reflection failure.
     */
    private Rect getThumbBounds(){
        Rect rect = null;
        try {
            Field f = AbsListView.class.getDeclaredField("mFastScroller");
            f.setAccessible(true);
            Object o = f.get(this);
            Field mThumbDrawable = o.getClass().getDeclaredField("mThumbDrawable");
            Field mThumbY = o.getClass().getDeclaredField("mThumbY");
            mThumbY.setAccessible(true);
            this.mThumbY = mThumbY.getInt(o);
            mThumbDrawable.setAccessible(true);
            Drawable slideBar = (Drawable)mThumbDrawable.get(o);
            rect = slideBar.getBounds();
            Field state = o.getClass().getDeclaredField("mState");
            state.setAccessible(true);
            this.mState = state.getInt(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rect;
    }
     
    private BitmapDrawable generateTimeBarDrawable(){
        BitmapDrawable drawable = null;
        Rect rect = getThumbBounds();
        if( null != rect){
            // Samples the row under the thumb's vertical centre, mThumbY plus half the thumb
            // height.
            int position = pointToPosition(mThumbY + rect.height()/2);
            // A new row: remember it and build a fresh bitmap from its PicInfo date.
            if(-1 != position && ORIGIN_POSITION != position){
                mLastPosition = position;
                PicInfo picInfo = (PicInfo)getAdapter().getItem(mLastPosition);
                Bitmap bitmap = mTimeBarUtil.getTimeBarBitmap(picInfo.dateAdded);
                drawable = new BitmapDrawable(bitmap);
            }else if(UNINITIALIZED_POSITION == mLastPosition){
                return null;
            }else{
                // Same row as before, or no row under the point: keep showing the previous
                // drawable.
                drawable = mDrawable;
            }
            // Idle scroller: alpha drops by 15 per frame, so 255 reaches 0 after 17 frames, and
            // each invalidate schedules the next frame until alpha is 0.
            if(STATE_NONE == mState){
                if(mAlpha > 0){
                    mAlpha = Math.max(0, mAlpha - 15);
                    drawable.setAlpha(mAlpha);
                    drawable.setBounds(getWidth() - mTimeBarUtil.getTimeBarWidth(), rect.top,
                            getWidth(), rect.top  + mTimeBarUtil.getTimeBarHeight());
                    invalidate();
                }
            }else{
                mAlpha = 255;
                drawable.setAlpha(mAlpha);
                drawable.setBounds(getWidth() - mTimeBarUtil.getTimeBarWidth(), rect.top,
                        getWidth(), rect.top + mTimeBarUtil.getTimeBarHeight());
            }
        }

        return drawable;
    }
    
    /**
     * Checks only the first child of each row, with inclusive top and bottom. If the first visible
     * position is 12, child index 3 maps to position 15. Returns -1 when no row contains y, and
     * ORIGIN_POSITION when the row's position equals mLastPosition.
     */
    private int pointToPosition(int y) {
        int position = -1;
        int firstPosition = getFirstVisiblePosition();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i = i + COLUMN_NUM) {
            View child = getChildAt(i);
            int itemPosition = firstPosition + i;
            if (y >= child.getTop() && y <= child.getBottom()) {
                position = itemPosition == mLastPosition ? ORIGIN_POSITION : itemPosition;
                break;
            }
        }
        return position;
    }
    
    /**
     * Back to the sentinel state: no bitmap, no position, label enabled.
     */
    public void restore(){
        mLastPosition = UNINITIALIZED_POSITION;
        mTimeBarVisibility = true;
        mDrawable = null;
    }

    /**
     * Creates TimeBarUtil on the first call; later calls only switch its mode.
     */
    public void setTimeBarMode(TimeBarUtil.Mode mode){
        if(null == mTimeBarUtil){
            mTimeBarUtil = new TimeBarUtil(getContext(), mode);
        }else{
            mTimeBarUtil.setMode(mode);
        }
    }
    
    public void setTimeBarVisibility(boolean visibile){
        mTimeBarVisibility = visibile;
    }   
    
    /**
     * An overlay flagged visible consumes everything. Next, the gesture detector can claim an
     * event, and a true result comes from onSingleTapUp, since the other callbacks return false.
     * Only unclaimed events reach GridView.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDispatch = true;
        if(dispatchToDateListView(ev)){
            return true;
        }
        isDispatch = null != mGesture && mGesture.onTouchEvent(ev);
        LogUtils.d(TAG, "ev:" + ev.getAction() + ",isDispatch=" + isDispatch);
        if(!isDispatch){
            isDispatch = super.dispatchTouchEvent(ev);
        }

        return isDispatch;
    }
    
    /**
     * Records the down point and returns true for a move whose horizontal or vertical offset from
     * it is under 10 pixels.
     */
    private boolean isIntercepteMoveEvent(MotionEvent ev){
        boolean isIntercept = false;
        switch(ev.getAction()){
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            downX = 0;
            downY = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            LogUtils.d(TAG, "Math.abs(ev.getX()-downX)=" + Math.abs(ev.getX()-downX)
                    + ",Math.abs(ev.getY()-downY)=" + Math.abs(ev.getY()-downY));
            if(Math.abs(ev.getX()-downX) < 10 || Math.abs(ev.getY()-downY) < 10){
                LogUtils.d(TAG, "single tap!!!");
                isIntercept = true;
            }
            break;
        }
        return isIntercept;
    }
    
    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.OnGestureListener() {
        
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean isDispatch = false;
            // only react while the fast scroller is in state 2
            if(mState != 2){
                return isDispatch;
            }
            // Rebuilds the label rectangle as it was drawn: right-aligned at the thumb top, then
            // shifted by mThumbY to match the translation in dispatchDraw. getThumbBounds also
            // refreshes mThumbY here.
            Rect rect = new Rect(getWidth() - mTimeBarUtil.getTimeBarWidth(), getThumbBounds().top, 
                    getWidth(), getThumbBounds().top + mTimeBarUtil.getTimeBarHeight());
            rect.offset(0, mThumbY);
            int x = (int)e.getX();
            int y = (int)e.getY();
            LogUtils.d(TAG, "fastscroller state:" + mState);
            if(rect.contains(x, y)){
                if(null != mOnTimeBarClickListener){
                    mOnTimeBarClickListener.onTimeBarClicked();
                }
                isDispatch = true;
            }
            
            return isDispatch;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    };
    
    /**
     * While the overlay flag is set, every event is swallowed. A down starts the overlay's exit,
     * and an up or cancel clears the flag, so the gesture that closes the overlay never reaches
     * the grid.
     */
    private boolean dispatchToDateListView(MotionEvent event) {
        boolean isDispatch = false;
        if (mIsTimeListVisible) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    exitTimeListWindow();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mIsTimeListVisible = false;
                    break;

                case MotionEvent.ACTION_UP:
                    mIsTimeListVisible = false;
                    break;

            }
            isDispatch = true;
        }

        return isDispatch;
    }
    
    /**
     * Acts only when the overlay is visible: it hides the overlay with a slide animation and
     * re-enables the label. mIsTimeListVisible is left for the touch or key handler to clear.
     */
    public void exitTimeListWindow(){
        if (mTimeListView.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_left_to_right);
            mTimeListView.setAnimation(animation);
            mTimeListView.setVisibility(View.GONE);
            setTimeBarVisibility(true);
        }
    }
    
    /**
     * While the overlay is visible, a back key down closes it and is consumed; every other key
     * goes to GridView.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mTimeListView.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        exitTimeListWindow();
                        mIsTimeListVisible = false;
                        return true;
                    case KeyEvent.ACTION_UP:
                        break;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public interface OnTimeBarClickListener{
        public void onTimeBarClicked();
    }
    
    public void setOnTimeBarClickListener(OnTimeBarClickListener listener){
        mOnTimeBarClickListener = listener;
    }
    
    public boolean IsTimeListVisible() {
        return mIsTimeListVisible;
    }

    /**
     * Only sets the flag that routes touches to the overlay; it does not show mTimeListView
     * itself.
     */
    public void setTimeListVisible(boolean isTimeListVisible) {
        this.mIsTimeListVisible = isTimeListVisible;
    }
    
    public View getTimeListView() {
        return mTimeListView;
    }

    public void setTimeListView(View timeListView) {
        this.mTimeListView = timeListView;
    }

}
