/*
 * Polls the server for a new-message flag on a timer and loads the message list page by page,
 * reporting each outcome to registered listeners. startMsgTask schedules a TimerTask that requests
 * the flag only while no new message is known. The flag stays set until setHasNewMsg(false), which
 * every refresh response calls. A refresh resets paging to page 0 and replaces the list, while
 * next-page requests append and advance the page counter. cancelTask discards both timer and task,
 * so a later startMsgTask builds fresh ones.
 */
package com.baidu.cloud.gallery.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.cloud.gallery.data.MsgCenterBean;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.GetNewMsgNumReq;
import com.baidu.cloud.gallery.network.resq.GetNewMsgNumResponse;
import com.baidu.cloud.gallery.network.resq.MsgCenterRequest;
import com.baidu.cloud.gallery.network.resq.MsgCenterResponse;
import com.baidu.cloud.gallery.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MsgCenterManager {
	
	private static final String TAG = "MsgCenterManager";
	
	private TimerTask mTask;
	
	private List<OnMsgCenterListener > mListeners = new ArrayList<OnMsgCenterListener>();
	
	private static final int INTERVAL = 2*60*1000;
	private boolean isTimerRunning = false;
	private static MsgCenterManager mInstance;
	private boolean hasNewMsg = false;
	/**
	 * Index of the next page to request; it advances only after a successful response.
	 */
	private int mCurPageNum = 0;
	private int mPageSize = 20;
	/**
	 * -1 means the total is not yet known, and while it is, next-page requests are always sent.
	 */
	private int mTotalPage = -1;
	
	private Timer mTimer = new Timer();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ArrayList<MsgCenterBean> mMsgList  = new ArrayList<MsgCenterBean>();
	
	/**
	 * The Activity argument is not kept, so a closed or recreated screen can be collected.
	 */
	public static MsgCenterManager getInstance(Activity context){
		if(mInstance == null){
			mInstance = new MsgCenterManager(context);
		}
		return mInstance;
	}
	
	private MsgCenterManager(Activity context){
	}
	
	public synchronized void startMsgTask(int interval){
		if(isTimerRunning){
			LogUtils.d(TAG, "TimerTask isTimerRunning=" + isTimerRunning);
		}else{
			LogUtils.d(TAG, "TimerTask startMsgTask!!");
			isTimerRunning = true;
			// cancelTask nulls the task because a cancelled TimerTask cannot be scheduled again.
			if(mTask == null){
				mTask = new TimerTask() {
					@Override
					public void run() {
						LogUtils.d(TAG, "TimerTask run!!");
						// Once a new message is known, polling pauses until the flag is cleared,
						// so listeners hear of it once.
						if(!hasNewMsg){
							// TimerTask runs on the Timer thread, so the request is posted to the
							// main thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									requestGetNewNum();
								}
							});
						}else{
							LogUtils.d(TAG, "hasNewMsg = " + hasNewMsg);
						}
					}
				};
			}
			//默认2分钟，传入间隔不小于1分钟时使用传入值
			int time = INTERVAL;
			// For example, 30000 falls back to 120000 ms, while 90000 is used as given; the first
			// run comes 500 ms after scheduling.
			if(interval>=60*1000){
				time = interval;
			}
			// cancelTask nulls the timer, and a cancelled Timer cannot schedule again, so a
			// restart needs a new one.
			if(mTimer == null){
				mTimer = new Timer();
			}
			mTimer.schedule(mTask, 500, time);
		}
	}

	protected void requestGetNewNum() {
		GetNewMsgNumReq getNewMsgNumReq = new GetNewMsgNumReq();
		getNewMsgNumReq.execute(new HttpRequest.OnResponseListener() {
			@Override
			public void onGetResponse(HttpResponse resp) {
				if(resp!=null && resp instanceof GetNewMsgNumResponse){
					boolean old = hasNewMsg;
					hasNewMsg = ((GetNewMsgNumResponse)resp).hasNewMsg;
					// Listeners are notified only on a false-to-true change, with -1 passed as the
					// count.
					if(old==false && hasNewMsg==true){
						fireOnHasNewMsg(-1);
					}
				}
			}
		});
	}
	
	public void requestNextPageData(){
		_requestMsgData(false);
	}
	
	public void requestNewMsgData(){
		_requestMsgData(true);
	}
	
	private void _requestMsgData(final boolean isRefresh){
		//已加载完所有页时不再请求
		if(!isRefresh && mTotalPage>0 && mCurPageNum>=mTotalPage){
			fireOnNotData();
		}else{
			int pageNum = mCurPageNum;
			int size	= mPageSize;
			if(isRefresh){
				pageNum = mCurPageNum = 0;
				mTotalPage = -1;        //只有在刷新的时候才清除总页数
			}
			MsgCenterRequest request = new MsgCenterRequest(""+pageNum, ""+size);
			request.execute(new HttpRequest.OnResponseListener() {
				@Override
				public void onGetResponse(HttpResponse httpResponse) {
					if(httpResponse!=null && httpResponse instanceof MsgCenterResponse){
						MsgCenterResponse resp = (MsgCenterResponse) httpResponse;
						LogUtils.d(TAG, "error=" + resp.error+",errorMsg="+resp.errorMsg);
						if(isRefresh){
							//刷新时清除新消息标记
							setHasNewMsg(false);
						}
						// Only a zero error changes the list and the paging state; a refresh
						// clears the list first, so afterwards it holds only page 0.
						if(httpResponse.error==0){
							if(isRefresh)
								mMsgList.clear();
							mMsgList.addAll(resp.msgList);
							fireOnDataFinish(isRefresh);
							int totalPage = resp.total_page;
							// A non-positive total_page leaves the previous total in place.
							if(totalPage>0){
								mTotalPage = totalPage;
							}
							mCurPageNum++;
						}else{
							// -1 is reported as a network error; any other non-zero code is
							// reported as a failure with the server's code and message.
							if(-1 == httpResponse.error){
								fireOnNetError();
							}else{
								int errorCode = resp.error;
								String errorMsg = resp.errorMsg;
								fireOnDataFaile(errorCode, errorMsg);
							}
						}
					}else{
						// A null response or a response of another type goes to onUnKnownError.
						fireOnUnKnownError();
					}
				}
			});
		}
	}
	
	public void cancelTask(){
		if(mTimer!=null){
			if(mTask!=null){
				mTask.cancel();
				mTask = null;
			}
			mTimer.cancel();
			mTimer = null;
		}
		isTimerRunning = false;
		LogUtils.d(TAG, "TimerTask cancelTask!!");
	}
	
	/**
	 * Returns the live list, not a copy, so later refreshes and clearData change what callers
	 * hold.
	 */
	public ArrayList<MsgCenterBean> getMsgList(){
		return mMsgList;
	}
	
	public void addOnMsgListener(OnMsgCenterListener listener){
		// There is no duplicate check, so a listener added twice is called twice for each event.
		mListeners.add(listener);
	}
	
	public void removeOnMsgListener(OnMsgCenterListener listener){
		mListeners.remove(listener);
	}
	
	public static class SimpleMsgCenterListener implements OnMsgCenterListener{
		public void onHasNewMsg(int num) {}
		public void onDataFinish(boolean refresh) {}
		public void onDataFaile(int errorCode, String errMsg) {}
		public void onNetError() {}
		public void onUnKnownError() {}
		public void onNotData() {}
	}

	public interface OnMsgCenterListener{
		void onHasNewMsg(int num);
		void onDataFinish(boolean refresh);
		void onDataFaile(int errorCode, String errMsg);
		void onNetError();
		void onUnKnownError();	
		void onNotData();
	}

	protected void fireOnHasNewMsg(int num) {
		for (OnMsgCenterListener l : mListeners) {
			l.onHasNewMsg(num);
		}
	}
	
	protected void fireOnDataFinish(boolean refresh) {
		for (OnMsgCenterListener l : mListeners) {
			l.onDataFinish(refresh);
		}
	}
	
	protected void fireOnDataFaile(int errorCode, String errMsg) {
		for (OnMsgCenterListener l : mListeners) {
			l.onDataFaile(errorCode, errMsg);
		}
	}
	
	protected void fireOnNetError() {
		for (OnMsgCenterListener l : mListeners) {
			l.onNetError();
		}
	}
	
	protected void fireOnUnKnownError() {
		for (OnMsgCenterListener l : mListeners) {
			l.onUnKnownError();
		}
	}
	
	protected void fireOnNotData() {
		for (OnMsgCenterListener l : mListeners) {
			l.onNotData();
		}
	}

	public void free() {
		
	}

	public void clearData() {
		if(mMsgList != null)
			mMsgList.clear();
	}

	public boolean isHasNewMsg() {
		return hasNewMsg;
	}

	public void setHasNewMsg(boolean hasNewMsg) {
		this.hasNewMsg = hasNewMsg;
	}
}
