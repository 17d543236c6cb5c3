/*
 * Confirms deleting cloud images. OK shows a progress dialog, closes the confirmation and sends a
 * DeletePicsReq with the image ids. When the response arrives, the progress dialog is closed. On a
 * zero error code, the files at urls are removed with FileDelete before the listener receives the
 * result.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.DeletePicsReq;
import com.baidu.cloud.gallery.util.FileDelete;

public class DeleteRemotePhotoDialog extends WarningDialog {

	private ProgressDialog mPd;
  private String[] urls;
  private String[] ids;
  private Context mContext;

	public DeleteRemotePhotoDialog(Context context, String[] picUrls, String[] picIds, AlertDialog.OnFinishListenr l) {
    super(context);
		mListener = l;
		mTextTitle.setText(R.string.delete_photo);
		mTextDescription.setText(R.string.delete_photo_desc);
    // urls and ids are used separately: ids go to the server, and urls are passed to FileDelete
    // only after the server succeeds.
    urls = picUrls;
		mBtnOk.setText(R.string.delete);
    ids = picIds;
    mContext = context;
	}

	@Override
	public void setPositiveOnClickListenr() {
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
      // The last argument marks the progress as indeterminate.
      mPd = ProgressDialog.show(mContext, null, mContext.getString(R.string.deleting_wait), true);
      DeletePicsReq request = new DeletePicsReq(ids);
			dismiss();
      request.execute(new HttpRequest.OnResponseListener() {
        @Override
        public void onGetResponse(HttpResponse resp) {
          if (mPd != null) {
            mPd.dismiss();
          }
          // The progress dialog is closed even if resp or the listener is null; only the file
          // removal and the callback depend on them.
          if (resp != null && mListener != null) {
						if (resp.error == 0) {
							FileDelete.deleteFiles(urls);
						}
            mListener.onFinished(resp.error, resp.errorMsg, null);
          }
        }
      });
			}
		});
	}

	@Override
	public void setNegtiveOnClickListenr() {
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
