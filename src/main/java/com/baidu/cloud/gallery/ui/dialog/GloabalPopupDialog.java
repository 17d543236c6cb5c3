/*
 * Shows a two-button prompt as a bare view added to the WindowManager rather than as a Dialog. The
 * constructor inflates the layout and binds the three strings. Each button removes the view and
 * then calls the listener, and the layout's own dismiss callback also removes it. show() sizes the
 * window and posts addView to the main looper.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.widget.BackupGuideDialogLayout;

public class GloabalPopupDialog {
	public interface onClickListener {
		public void onLeftClick(Context mContext);
		public void onRightClick(Context mContext);
	}
	private WindowManager wm;
	private BackupGuideDialogLayout decorView; 
	private Context mContext;
	private TextView mTitle;
	private Button mLeftButton;
	private Button mRightButton;
	
	public GloabalPopupDialog(Context context, int stringId, int leftStringId, int rightStringId,
			final onClickListener listener) {
		// Only the application context is kept, so the layout, the strings and both listener
		// callbacks receive it rather than the context passed in.
		mContext = context.getApplicationContext();
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		decorView = (BackupGuideDialogLayout)  mInflater.inflate(R.layout.global_popup_dialog, null);
		decorView.setOnDismissListener(new BackupGuideDialogLayout.OnDismissListener() {
			@Override
			public void onDismiss(KeyEvent evt) {
				wm.removeView(decorView);
			}
		});
		mLeftButton = (Button)decorView.findViewById(R.id.btn_cancel);
		mRightButton = (Button)decorView.findViewById(R.id.btn_ok);
		mTitle = (TextView)decorView.findViewById(R.id.gloabal_popup_dialog_title);
		mLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wm.removeView(decorView);
				listener.onLeftClick(mContext);
			}
		});
		mRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wm.removeView(decorView);
				listener.onRightClick(mContext);
			}
		});
		mLeftButton.setText(mContext.getString(leftStringId));
		mRightButton.setText(mContext.getString(rightStringId));
		mTitle.setText(mContext.getString(stringId));
	}
	
	public void show(){
		float den = mContext.getApplicationContext().getResources().getDisplayMetrics().density;
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(-1, 4);
		// The size passed to the constructor above is replaced here: the window is 280dp wide by
		// 120dp high, so at density 2.0 it is 560 by 240 pixels.
		lp.height = (int) (120.0f * den);
		lp.width = (int) (280.0f * den);
		lp.type = 10000;
		// Posting to the main looper means the view is added on the main thread whichever thread
		// calls show().
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				wm.addView(decorView, lp);
			}
		});
	}
	
	/**
	 * Requires the view to be attached, because WindowManager.removeView throws if it is not; that
	 * includes after a button click has already removed it.
	 */
	public void dismiss(){
		wm.removeView(decorView);
	}
}
