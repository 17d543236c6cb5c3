/*
 * Base class for loaders that fetch an image list from the network or from local storage, and
 * report through a DataCreatorListerner. getImageListData stores both listeners and then picks a
 * path. When no network is reachable, the offline path runs. Otherwise the subclass's
 * getNetImageListData runs, and it may fall back to offline itself. The offline path calls
 * getOfflineData on a background thread and posts the result to the main looper. Subclasses supply
 * the network fetch, cancellation and offline read.
 */
package com.baidu.cloud.gallery.dataproxy;

import android.content.Context;
import android.os.Handler;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;

import java.util.List;

public abstract class DataCreator {
	/**
	 * Result codes passed to onDataCreateFinished. OFF_LINE and OFFLINE share the value 1, and
	 * SUCCESS and NONE_OFFLINE share 0, so a check such as "resultCode <= OFFLINE" accepts both
	 * fresh and cached data.
	 */
	public static final int NET_ERROR = 2;
	public static final int OFF_LINE_ERROR = 3;
	public static final int OFF_LINE = 1;
	public static final int SUCCESS = 0;
	public static final int NOT_LOGIN = 4;
	public static final int OFFLINE = 1;
	public static final int NONE_OFFLINE = 0;
	private DataCreatorListerner mDataCreatorListerner;
	public DataProxy.OnDataLoadedListener mOnDataLoadedListener;
	protected Handler handler;

	public interface DataCreatorListerner {
		public void onDataCreateFinished(List<? extends Image> imageList, int resultCode,
				String errorMsg);

		public List<Image> getCurrentList();
	}

	public int lastmode = -1;
	protected String errorMsgOffLine = null;

	public DataCreator(Context c) {
		this.mContext = c;
		lastmode = NONE_OFFLINE;
	}

	protected DataProxy.OnDataLoadedListener getParamRequestListener() {
		return mOnDataLoadedListener;
	}

	public DataCreatorListerner getDataCreatorListerner() {
		return mDataCreatorListerner;
	}

	public void getImageListData(DataProxy.OnDataLoadedListener onDataLoadedListener,
			DataCreatorListerner dataCreatorListerner) {
		// Both listeners must be stored before either path runs, because both read them through
		// the getters.
		mOnDataLoadedListener = onDataLoadedListener;
		mDataCreatorListerner = dataCreatorListerner;
		// -1 means no network is reachable
		if (PhoneBasicUtil.getAccessableNetwork(mContext) == -1) {
			getOffLineImageListData();
			return;
		}
		getNetImageListData();
	}

	protected void getOffLineImageListData() {
		// Bound to the main looper, so results read on the background thread reach the listener on
		// the main thread.
		handler = new Handler(mContext.getMainLooper());
		new getofflineDataThread().start();
	}

	public class getofflineDataThread extends Thread {
		private List<Image> list;

		@Override
		public void run() {
			super.run();
			// Runs on the background thread; a null result is reported as OFF_LINE_ERROR with the
			// network error text.
			list = (List<Image>) getOfflineData();
			if (list == null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						getDataCreatorListerner().onDataCreateFinished(null,
								DataCreator.OFF_LINE_ERROR,
								mContext.getString(R.string.network_error));
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The message passed with OFF_LINE is errorMsgOffLine, which stays null
						// unless a subclass sets it.
						getDataCreatorListerner().onDataCreateFinished(list, DataCreator.OFF_LINE,
								errorMsgOffLine);
					}

				});
			}
		}
	};
	public Context mContext;

	protected abstract void getNetImageListData();

	protected abstract void cancel();

	protected abstract List<? extends Image> getOfflineData();
}
