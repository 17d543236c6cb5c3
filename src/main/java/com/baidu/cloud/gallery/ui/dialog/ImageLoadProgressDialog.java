/*
 * A themed dialog with a progress bar and a cancel button for an image download. Its views are
 * built in onCreate, so setProgress works only after the dialog has been shown.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.cloud.gallery.GroupAlbumPicDetailActivity;
import com.baidu.cloud.gallery.PicDetailActivity;
import com.baidu.cloud.gallery.R;

public class ImageLoadProgressDialog extends Dialog {
	private Context mContext;
	private Button mCancelButton;
	private ProgressBar mProgressBar;

	public ImageLoadProgressDialog(Context context) {
		super(context, R.style.MyDialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.dlg_load_img, null);
		mProgressBar = (ProgressBar) layout.findViewById(R.id.pbar);
		// Progress runs from 0 to 100, so setProgress expects a percent.
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		mCancelButton = (Button) layout.findViewById(R.id.cancel_load);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the two detail activities are asked to stop the download; from any other
				// context, Cancel just dismisses.
				if(mContext instanceof PicDetailActivity) {
					((PicDetailActivity)mContext).stopDownLoadImage();
				}else if (mContext instanceof GroupAlbumPicDetailActivity) {
					((GroupAlbumPicDetailActivity)mContext).stopDownLoadImage();
				}				
				dismiss();
			}
		});
		// Dims what lies behind the dialog to half strength; FLAG_DIM_BEHIND makes the dim amount
		// apply.
		WindowManager.LayoutParams lp = getWindow().getAttributes();  
        lp.dimAmount = 0.5f;  
        getWindow().setAttributes(lp);  
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
        
		setContentView(layout);
	}
	
	public void setProgress(int percent) {
		mProgressBar.setProgress(percent);
	}
}
