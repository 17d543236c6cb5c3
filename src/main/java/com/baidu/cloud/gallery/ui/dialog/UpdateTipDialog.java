/*
 * A full-screen update prompt that shows a formatted version line, a title and tip text, and
 * reports button clicks to statistics. Both public setters pass the caller's listener through
 * counted, which records a named event before delegating. As a result, the update button and the
 * close icon each log an event before the caller's code runs.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.StatisticUtil;

import java.lang.ref.WeakReference;

public class UpdateTipDialog extends Dialog{

	private TextView mTextTitle;
	private TextView mTextTips;
	private Button mBtnUpdate;
	private TextView mTextVersion;
	private ImageView mIvCancel;
	private WeakReference<Context> mContextRefe;
	
	public UpdateTipDialog(Context context, String version, String title, String tips) {
		super(context, R.style.FullScreenDialog);
		// The version is inserted into the update_desc format string.
		final String versionDesc = getContext().getString(R.string.update_desc,version);
		setContentView(R.layout.update_dialog_layout);
		// findViewById can only find these views after setContentView has run, so the lookups must
		// follow it.
		mTextTitle = (TextView) findViewById(R.id.update_desc);
		mTextTips = (TextView) findViewById(R.id.update_tips);
		mBtnUpdate = (Button) findViewById(R.id.btn_update);
		mTextVersion = (TextView) findViewById(R.id.update_version);
		mIvCancel  = (ImageView) findViewById(R.id.update_cancel);
		mTextVersion.setText(versionDesc);
		mTextTitle.setText(title);
		mTextTips.setText(tips);
		// Statistics use this weakly held application context; if the reference has been cleared,
		// clicks still reach the listener but no event is logged.
		mContextRefe = new WeakReference<Context>(context.getApplicationContext());
	}
	
	public void setOnPositiveCliclLisener(View.OnClickListener l){
		mBtnUpdate.setOnClickListener(counted("立即更新按钮点击次数", l));
	}
	public void setOnCancelListener(View.OnClickListener l){
		mIvCancel.setOnClickListener(counted("关闭更新的点击次数", l));
	}

	/** Wraps the listener so that each click records the statistics event before it runs. */
	private View.OnClickListener counted(final String event, final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContextRefe!=null) {
					Context context = mContextRefe.get();
					if (context != null) {
						StatisticUtil.onEvent(context, "更新提示", event);
					}
				}
				// A null listener is allowed: the click is still counted and nothing else happens.
				if (listener != null) {
					listener.onClick(v);
				}
			}
		};
	}

}
