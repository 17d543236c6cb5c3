/*
 * Shows the receiving screen: two images rock on a timer while a view manager listens for the
 * shake that starts receiving. A background thread posts a message every 2500 ms to a main-thread
 * handler, which replays the swing animation. onPause stops that loop and onResume starts a new
 * thread, and both lifecycle calls are forwarded to the view manager. The activity hands the view
 * manager an empty picture list.
 */
package com.baidu.cloud.gallery.nearshare;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.baidu.cloud.gallery.BaseActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.StatisticUtil;

import java.util.ArrayList;

/**
 * NearShare接收页面的Activity
 *
 */
public class NearShareReceiveActivity extends BaseActivity implements View.OnClickListener ,NearShareViewManager.GetPicInterface{
    /** 动画运作线程 */
    class AnimationThread extends Thread {

        /**
         * Loops until onPause sets mIsMoveStop or a newer thread replaces mAnimationThread. The
         * identity check matters when onResume follows onPause within one sleep: the flag is
         * already reset, and without it the old thread would keep posting beside the new one.
         */
        @Override
        public void run() {
            while (!mIsMoveStop && mAnimationThread == this) {
                mHandler.sendEmptyMessage(MOVE_THREAD);
                try {
                    // An interrupt only cuts this sleep short; the loop goes on and checks its
                    // conditions again.
                    Thread.sleep(2500);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The only message the handler reacts to; the animation thread posts it once per tick.
     */
    public static final int MOVE_THREAD = 0;

    public static final int ANIMATION_TIME = 300;

    private ImageView mImageLeft;
    private ImageView mImageRight;
    
    /**
     * Written on the main thread and read by the animation thread, so volatile makes each change
     * visible there without locking.
     */
    private volatile boolean mIsMoveStop = false;
    private volatile AnimationThread mAnimationThread;
    
    private NearShareViewManager mNearShareViewManager;

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there, where view animations must be started.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MOVE_THREAD:
                    startAnimation();
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_share_receive);
        setActionBarTitle(R.string.near_share_receive_title);
        findView();
        addListener();
        // Plays one swing at once; the thread started in onResume posts its first message right
        // away and plays another.
        startAnimation();
        mNearShareViewManager = new NearShareViewManagerDetail(this,this);
        // Opens shake listening immediately, so a shake can start receiving as soon as the screen
        // appears.
        mNearShareViewManager.startListenBump();
    }

    /**
     * 开始动画线程
     */
    public void startThread() {
        mAnimationThread = new AnimationThread();
        mAnimationThread.start();
    }

    /**
     * 开始动画效果
     */
    public void startAnimation() {
        // Rotates the left image about its own center from 10 to 30 degrees. A repeat count of 2
        // with REVERSE gives three 300 ms legs (10 to 30, back to 10, out to 30), and the end
        // listener then returns it from 30 to 10. That is 1200 ms in all, inside the 2500 ms tick.
        RotateAnimation lAnimation = new RotateAnimation(10f, 30f,
                                                         Animation.RELATIVE_TO_SELF, 0.5f,
                                                         Animation.RELATIVE_TO_SELF, 0.5f);
        lAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RotateAnimation lAnimation = new RotateAnimation(30f, 10f,
                                                                 Animation.RELATIVE_TO_SELF, 0.5f,
                                                                 Animation.RELATIVE_TO_SELF, 0.5f);
                lAnimation.setRepeatCount(0);
                lAnimation.setRepeatMode(Animation.REVERSE);
                // Fill-after holds the image at 10 degrees until the next tick starts a new swing.
                lAnimation.setFillAfter(true);
                lAnimation.setDuration(ANIMATION_TIME);
                mImageLeft.startAnimation(lAnimation);
            }
        });
        lAnimation.setRepeatCount(2);
        lAnimation.setRepeatMode(Animation.REVERSE);
        lAnimation.setFillAfter(true);
        lAnimation.setDuration(ANIMATION_TIME);
        mImageLeft.startAnimation(lAnimation);

        // Mirrors the left swing with negated angles, so the two images tilt in opposite
        // directions at the same time.
        RotateAnimation rAnimation = new RotateAnimation(-10f, -30f,
                                                         Animation.RELATIVE_TO_SELF, 0.5f,
                                                         Animation.RELATIVE_TO_SELF, 0.5f);
        rAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RotateAnimation rAnimation = new RotateAnimation(-30f, -10f,
                                                                 Animation.RELATIVE_TO_SELF, 0.5f,
                                                                 Animation.RELATIVE_TO_SELF, 0.5f);
                rAnimation.setRepeatCount(0);
                rAnimation.setRepeatMode(Animation.REVERSE);
                rAnimation.setFillAfter(true);
                rAnimation.setDuration(ANIMATION_TIME);
                mImageRight.startAnimation(rAnimation);
            }
        });
        rAnimation.setRepeatCount(2);
        rAnimation.setRepeatMode(Animation.REVERSE);
        rAnimation.setFillAfter(true);
        rAnimation.setDuration(ANIMATION_TIME);
        mImageRight.startAnimation(rAnimation);
    }

    /**
     * 查找页面元素
     */
    @Override
    public void findView() {
        mImageLeft = (ImageView) findViewById(R.id.img_left);
        mImageRight = (ImageView) findViewById(R.id.img_right);
    }

    /**
     * 添加事件监听
     */
    @Override
    public void addListener() {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            	finish();
                break;
            default:
                break;
        }
    }

    /**
     * 在页面显示的时候开始动画
     */
    @Override
    public void onResume() {
        super.onResume();
        StatisticUtil.onResume(this);
        mNearShareViewManager.onResume();
        // The flag is reset before startThread so that the new thread's loop condition holds.
        mIsMoveStop = false;
        startThread();
    }

    /**
     * 在页面离开的时候停止动画
     */
    @Override
    public void onPause() {
        super.onPause();
        StatisticUtil.onPause(this);
        mNearShareViewManager.onPause();
        // Only sets the flag. The running thread sees it when its current sleep ends and exits
        // without posting again.
        mIsMoveStop = true;
    }

	@Override
	public ArrayList<String> getPics() {
		// Returns a new empty list on every call. In NearShareViewManager.onShaked, an empty list
		// avoids the zero-pictures dialog only for a manager built as a receiver.
		return new ArrayList<String>();
	}
}
