/*
 * Lets the user preview one-key filters on a photo and save the result, optionally uploading it.
 * onCreate reads the image Uri and the "is_local" flag, then initialBitmaps loads the image at up
 * to 640 pixels. After that a 64-pixel thumbnail is made, and ThumbnailTask adds one filtered
 * thumbnail per label in the background. Tapping a thumbnail runs FilterTask on the full image and
 * makes the result mFilteredBitmap, which saveFilteredBitmap writes out; non-local images are then
 * uploaded through uploadToCg. A separate first item hands the image to the PhotoWonder app, and
 * an image it returns reloads the whole screen.
 */
package com.baidu.cloud.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrilix.lib.file.ImageFile;
import cn.garrilix.lib.filters.FilterFactory;

import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.keylock.KeylockManager;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.ui.dialog.AddUserSpaceDialog;
import com.baidu.cloud.gallery.ui.dialog.TwoButtonWarningDialog;
import com.baidu.cloud.gallery.upload.UploadUnit;
import com.baidu.cloud.gallery.util.CounterDoubleClick;
import com.baidu.cloud.gallery.util.GuideUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FiltersActivity extends Activity implements View.OnClickListener {
    /**
     * Bound passed to the image loader for both the width and the height of the working bitmap, in
     * pixels.
     */
    private static final int IMAGE_SIZE = 640;
    /**
     * Target length of the thumbnail's shorter edge; see generateFilteredThumbnailsAsync.
     */
    private static final int THUMBNAIL_SIZE = 64;

    /**
     * Names passed to FilterFactory; their order sets the thumbnail order and the selector index
     * of each filter, which is its position plus one.
     */
    private static final String[] FILTER_LABELS = new String[] {
        "autumn",
        "hdr",
        "sweet",
        "lomo",
        "bluetone",
        "fleeting",
        "time",
        "dazzle",
        "gray"
    };

    /**
     * Parallel to FILTER_LABELS: entry i is the display name of FILTER_LABELS[i], so both arrays
     * must keep the same order and length.
     */
    private static final int[] FILTERS_RID = {
        R.string.filter_autumn,
        R.string.filter_hdr,
        R.string.filter_sweety,
        R.string.filter_lomo,
        R.string.filter_bluetone,
        R.string.filter_fleeting,
        R.string.filter_time,
        R.string.filter_dazzle,
        R.string.filter_gray
    };

    private ImageView mImageView;
    private LinearLayout mFiltersLayout;
    private LayoutInflater mInflater;
    private View mBtnOk;
    private View mBtnCancel;
    private Button mBtnSave;
    private ImageView mBtnBack;   
   
    
    /**
     * Working copy as loaded; it is never recycled here, and the "original" thumbnail restores it.
     */
    private Bitmap mOriginalBitmap;
    private Bitmap mThumbBitmap;
    /**
     * The bitmap currently shown and later saved; either mOriginalBitmap itself or a filtered copy
     * that is recycled when it is replaced.
     */
    private Bitmap mFilteredBitmap;
    
    private Uri mUri;
    /**
     * Defaults to true when the extra is absent; false makes a successful save start an upload.
     */
    private boolean mIsLocal;

    /**
     * Holds only the most recently shown wait or upload dialog.
     */
    private ProgressDialog mProgressDialog;
    private Dialog mFilterProgressDialog;
    
    /**
     * Selector overlays of the thumbnails in the order they were added: index 0 is the original,
     * and index i+1 is FILTER_LABELS[i]. The PhotoWonder item adds none.
     */
    private List<View> mSelectors;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filters_activity);       
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelectors = new ArrayList<View>();
        // The views and the inflater must exist before initialBitmaps, which adds items to
        // mFiltersLayout.
        findView();
        addListener();
        
        mUri = getIntent().getData();
        mIsLocal = getIntent().getBooleanExtra("is_local", true);
                
        initialBitmaps();
    }

    private void initialBitmaps() {
        showProgressDialog();
        
        // add beauty item
        View v = mInflater.inflate(R.layout.filter_item, null);
        // Index 0 keeps this item first, ahead of the original and filter thumbnails appended
        // later; it has no selector entry.
        mFiltersLayout.addView(v, 0);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPw();              
            }
        });
        
        ImageFile imageFile = new ImageFile();
        // The callback dismisses the wait dialog. Only ImageFile.OK keeps the screen open and goes
        // on to build thumbnails; every other result, including unlisted ones, reaches finish().
        imageFile.loadImageAsync(this, mUri, IMAGE_SIZE, IMAGE_SIZE, new ImageFile.OnFileLoadedListener() {
            @Override
            public void onFileLoaded(int rst, Bitmap bm, Object tag) {
                hideProgressDialog();
                switch (rst) {
                    case ImageFile.OK:
                        mImageView.setImageBitmap(bm);
                        mOriginalBitmap = bm;
                        // Both fields point at the same bitmap until a filter is chosen, which is
                        // why FilterTask checks for this before recycling.
                        mFilteredBitmap = bm;
                        generateFilteredThumbnailsAsync();
                        return;
                        
                    case ImageFile.OUT_OF_MEMORY:
                        ToastUtils.show(R.string.image_file_oom);
                        break;

                    case ImageFile.FILE_NOT_FOUND:
                        ToastUtils.show(R.string.image_file_not_found);
                        break;

                    case ImageFile.OTHER_ERROR:
                        ToastUtils.show(R.string.image_file_open_other_error);
                        break;

                    default:
                        break;
                }
                finish();
            }
        });
    }
   
    public void findView() {
    	mImageView = (ImageView)findViewById(R.id.image);
        mFiltersLayout = (LinearLayout)findViewById(R.id.filters);
        mBtnOk = findViewById(R.id.btn_ok);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnBack=(ImageView)findViewById(R.id.btn_back);
        initSaveButton();
    }
    
    public void addListener() {
    	mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {       
        	case R.id.btn_ok:
                saveFilteredBitmap();
                break;
            case R.id.btn_cancel:   
            	setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_back:
            	setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
    
    /**
     * Finds and wires the save button only once; later calls do nothing, and the method always
     * returns true.
     */
    public boolean initSaveButton() {
        if (mBtnSave == null) {
        	mBtnSave = (Button) findViewById(R.id.btn_beautify_save);
        	mBtnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	saveFilteredBitmap();
                }
            });
        }
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1000 uploads uploadUri when a previous uploadToCg has set it. A cancel keeps this
        // screen, an OK result carrying an image address reloads it, and any other result closes it.
        if (requestCode == PW_REQUEST && resultCode == 1000) {
            // uploadUri is set only by uploadToCg, so it is null unless an upload was started
            // earlier on this screen.
            if (uploadUri != null) {
                uploadToCg(uploadUri);
            }
        } else if(requestCode == PW_REQUEST) {
        	if(resultCode == RESULT_CANCELED) {
        		return;
        	} else if(resultCode == RESULT_OK) {
        		Bundle extra=data.getExtras();
        		if(extra != null && extra.containsKey("ReturnUrl")) {
        			String urlStr = extra.getString("ReturnUrl");
        			if(urlStr != null && !urlStr.equals("")) {
        				// The returned address replaces the image; clearing the layout and calling
        				// initialBitmaps rebuilds the PhotoWonder item and all thumbnails from the
        				// new image.
        				mUri = Uri.parse(urlStr);
        				mFiltersLayout.removeAllViews();
        				initialBitmaps();
        			}
        		}
        	} else {
        		finish();
        	}
        }
    }
    
    public Dialog getEffectProcessingDialog() {
        // Not cancelable, so the user cannot dismiss it while a filter runs; FilterTask hides it
        // when the filter is done.
        Dialog dialog = new Dialog(this, R.style.TransparentDialog);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        return dialog;

    }
    /**
     * Request code for PhotoWonder; its value 1000 is also the result code that onActivityResult
     * checks for an upload.
     */
    private static final int PW_REQUEST=1000;
    private Uri uploadUri;
    /**
     * Saves the Uri for a later upload from onActivityResult and builds an upload for the file
     * path. It shows a cancelable dialog whose cancel stops the upload, then runs the upload on
     * its own thread. Completion is posted back to the UI thread before any view is touched.
     */
    private void uploadToCg(Uri uri){
        uploadUri = uri;
        final String s = uri.getPath();
        mUploadUnit = new UploadUnit(s,Build.MODEL, 0, UserInfo.getAlbumId(this),  NetworkHolder.bduss, false, this, null);
        mUploadUnit.setOnCompleteListener(new UploadUnit.OnUploadCompletedListener() {
           @Override
            public void onCompleted(final int result, final String picId) {
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       hideProgressDialog();
                       // Only results 3, 4 and 6 show a toast; any other result just dismisses the
                       // dialog and keeps the screen open.
                       switch (result) {
                           case 3:
                               ToastUtils.show(R.string.image_upload_cancel);
                               break;

                           case 4:
                               ToastUtils.show(R.string.image_upload_successed);
                               finish();
                               break;

                           case 6:
                               // 309: the user has no net space left
                               if (mUploadUnit.getErrCode() == 309) {
                                   showGuide();
                               }
                               ToastUtils.show(R.string.image_upload_fail);
                               break;
                       }
                   }
               });
            }
        });
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.image_uploading));
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel (final DialogInterface dialog) {
                mUploadUnit.stop();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread until the upload ends; the completion listener above
                // reports the outcome.
                mUploadUnit.upload();
            }
        }).start();
    }
    private UploadUnit mUploadUnit;
    /**
     * On success the code below still runs after finish(), because finish does not end the current
     * method.
     */
    private void saveFilteredBitmap() {
        // Save filtered bitmap
        String path = Directories.getExternalPhotoPath();
        // The wait dialog stays up until the save callback runs.
        showProgressDialog();
        ImageFile imageFile = new ImageFile();
        // Writes mFilteredBitmap into the external photo directory; with no filter chosen, this is
        // the unfiltered working bitmap.
        imageFile.saveImageAsync(this, mFilteredBitmap, path, 0, new ImageFile.OnFileSavedListener() {
            @Override
            public void onFileSaved(int rst, Uri uri) {
                hideProgressDialog();
                switch (rst) {

                    case ImageFile.SDCARD_FULL:
                        ToastUtils.show(R.string.sdcard_full_text);
                        break;

                    case ImageFile.OTHER_ERROR:
                        ToastUtils.show(R.string.image_file_save_other_error);
                        break;

                    case ImageFile.OK:
                        // For non-local images the screen closes only when the upload succeeds;
                        // local images close right away after the saved path is shown.
                        if(!mIsLocal) {
                            uploadToCg(uri);
                        } else {
                            ToastUtils.show(getString(R.string.saved_at) + uri.getPath());
                            finish();
                        }
                        
                        // Both branches continue here: the new file is handed to the media
                        // scanner, and any cached copy for its path is removed.
                        File file = new File(uri.getPath());
                        new SingleMediaScanner(getApplicationContext(), file);
                        
                        // delete cache
                        String cachePath = Directories.getCachedFilePath(uri.getPath());
                        File f = new File(cachePath);
                        if(f.exists()) {
                            f.delete();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Runs on the UI thread and needs mOriginalBitmap to be set, so it is called only from the
     * load callback.
     */
    private void generateFilteredThumbnailsAsync() {
        // Create thumbnail
        // Shrink bitmap to thumbnail size
        int width = mOriginalBitmap.getWidth();
        int height = mOriginalBitmap.getHeight();
        float wr = THUMBNAIL_SIZE / (float)width;
        float hr = THUMBNAIL_SIZE / (float)height;
        // Taking the larger ratio makes the shorter edge exactly THUMBNAIL_SIZE. For example, a
        // 640x480 image gives wr 0.1 and hr about 0.133, so sr is about 0.133 and the thumbnail is
        // about 85x64.
        float sr = Math.max(wr, hr); // Scale ratio
        Matrix m = new Matrix();
        m.setScale(sr, sr);
        mThumbBitmap = Bitmap.createBitmap(
                mOriginalBitmap,
                0,
                0,
                mOriginalBitmap.getWidth(),
                mOriginalBitmap.getHeight(),
                m,
                true);

        // Add origin thumbnail
        addThumbnailView(mThumbBitmap, "original");
        // The original thumbnail's selector is index 0 in mSelectors, so this marks it as chosen.
        selectFilter(0);

        // Adds the filtered thumbnails one at a time after this, in FILTER_LABELS order, which
        // keeps each selector index at the label's position plus one.
        new ThumbnailTask().execute();
    }

    private class ThumbnailTask extends AsyncTask<Void, Object, Void> {
        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Apply filters
                int n = FILTER_LABELS.length;
                for (int i = 0; i < n; ++i) {
                    // Each filter works on its own mutable copy, so mThumbBitmap stays unfiltered
                    // for the next one.
                    Bitmap bm = mThumbBitmap.copy(mThumbBitmap.getConfig(), true);
                    FilterFactory.createOneKeyFilter(FILTER_LABELS[i]).apply(FiltersActivity.this, bm);
                    // Each thumbnail is handed to the UI thread as soon as it is ready, so the
                    // list grows while the rest are still being filtered.
                    publishProgress(bm, FILTER_LABELS[i]);
                }
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            addThumbnailView((Bitmap) values[0], (String) values[1]);
        }

        @Override
        protected void onPostExecute(Void result) {
            hideProgressDialog();
        }
    }

    private void addThumbnailView(Bitmap bm, String label) {
        View v = mInflater.inflate(R.layout.filter_item, null);
        View sel = v.findViewById(R.id.selector);
        mSelectors.add(sel);

        ImageView iv = (ImageView)v.findViewById(R.id.thumbnail);
        iv.setImageBitmap(bm);
        TextView tv = (TextView)v.findViewById(R.id.name);
        // A label not in FILTER_LABELS, which here means only "original", gets the origin caption.
        int p = findLabelPos(label);
        if (p == -1) {
            tv.setText(R.string.filter_origin);
        } else {
            tv.setText(FILTERS_RID[p]);
        }
        v.setTag(label);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CounterDoubleClick.handle();
                String label = (String) v.getTag();
                // The original needs no work: it is shown straight away and becomes what a save
                // writes.
                if (label.equals("original")) {
                    selectFilter(0);
                    mImageView.setImageBitmap(mOriginalBitmap);
                    mFilteredBitmap = mOriginalBitmap;
                } else {
                    // The selector index is the label's position plus one because index 0 is the
                    // original; "lomo", at position 3, marks selector 4.
                    selectFilter(findLabelPos(label) + 1);
                    new FilterTask().execute(label);
                }
            }
        });

        mFiltersLayout.addView(v);
    }

    private void selectFilter(int pos) {
        for (View view : mSelectors) {
            view.setVisibility(View.INVISIBLE);
        }
        // Only one overlay is visible at a time; pos must be a valid index in mSelectors.
        mSelectors.get(pos).setVisibility(View.VISIBLE);
    }

    private int findLabelPos(String label) {
        for (int i = 0, n = FILTER_LABELS.length; i < n; ++i) {
            if (FILTER_LABELS[i].equals(label)) {
                return i;
            }
        }

        // -1 marks a label outside the filter list.
        return -1;
    }

    private class FilterTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            showFilterProgressDialog();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String label = params[0];

            // Apply filters on original bitmap
            Bitmap bitmap = null;
            try {
                // The filter always starts from the unfiltered working bitmap, so choosing a
                // second filter replaces the first instead of stacking on it.
                bitmap = mOriginalBitmap.copy(mOriginalBitmap.getConfig(), true);
                FilterFactory.createOneKeyFilter(label).apply(FiltersActivity.this, bitmap);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                bitmap = null;
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            hideFilterProgressDialog();

            // A null result means the copy or the filter ran out of memory; the screen then
            // closes.
            if (bm == null) {
                ToastUtils.show(R.string.out_of_memory);
                finish();
            } else {
                if(bm == mFilteredBitmap) {
                    return;
                }

                // Recycle fitlered bitmap
                // Don't recycle the origin bitmap
                if (mFilteredBitmap != mOriginalBitmap) {
                    mFilteredBitmap.recycle();
                }

                mImageView.setImageBitmap(bm);
                mFilteredBitmap = bm;

            }
        }
    }

    /**
     * Opens PhotoWonder with the current image when it is installed, first showing the unlock
     * screen if key lock is on. Otherwise it shows a dialog whose OK button opens the app's
     * download link.
     */
    private void gotoPw(){
        Intent pw = getPhotoWonderIntent();
        int rid = R.string.image_download_pw;
        if(pw != null) {
            rid = R.string.image_goto_pw;
        }
        if(pw != null) {
           // show the unlock screen before leaving for PhotoWonder
           if(SettingUtil.isKeylockEnable()){
              Intent i = new Intent(this, KeylockUnlockActivity.class);
              startActivity(i);
              KeylockManager.getInstance(this).setKeylockScreenShowed(true);
           }
           // The result comes back in onActivityResult under PW_REQUEST.
           startActivityForResult(pw, PW_REQUEST);
        } else {
            new TwoButtonWarningDialog(this)
                    .setTitleText(rid)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(pw == null) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(getString(R.string.photowonder_link)));
                                startActivity(i);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Returns an explicit intent to the PhotoWonder activity, carrying mUri as an image, only when
     * the package has at least one launchable activity. Otherwise, or if the lookup throws, it
     * returns null.
     */
    private Intent getPhotoWonderIntent() {
        PackageManager pkmanager = getPackageManager();
        Intent openIntent = pkmanager.getLaunchIntentForPackage("cn.garrilix.motu.photowonder");
        try {
            List<ResolveInfo> acts = pkmanager.queryIntentActivities(openIntent, 0);
            if(acts.size() > 0){
              Intent intent = new Intent();
              intent.setDataAndType(mUri, "image/*");
              intent.putExtra("IsFromGallery", true);
              intent.setClassName("cn.garrilix.motu.photowonder",
              "cn.garrilix.motu.photowonder.PhotoWonder");
              return intent;
            }
        }  catch (Exception e) {
                e.printStackTrace();
        }
        return null;
    }

    private void showFilterProgressDialog() {
        // The processing dialog is created once and reused for every filter run.
        if(mFilterProgressDialog == null) {
            mFilterProgressDialog = getEffectProcessingDialog();
        }
        mFilterProgressDialog.show();
    }

    private void hideFilterProgressDialog() {
        if(mFilterProgressDialog != null) {
            mFilterProgressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // Each call opens a new dialog and replaces the reference, so hideProgressDialog dismisses
        // only the latest one.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.wait));
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void showGuide() {
        // Sets the add-space guide flag, then shows the dialog.
        GuideUtil.setAddUserNetSpaceGuide(this, true);
        new AddUserSpaceDialog(this)
                .show();
    }

    /**
     * Scans one file: connect triggers onMediaScannerConnected, which starts the scan, and the
     * connection is closed when the scan completes.
     */
    public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mMs;
        private File mFile;

        public SingleMediaScanner(Context context, File f) {
            mFile = f;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mMs.scanFile(mFile.getAbsolutePath(), null);

        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mMs.disconnect();
        }
    }
}
