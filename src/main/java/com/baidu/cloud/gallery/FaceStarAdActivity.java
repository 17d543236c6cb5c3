/*
 * Shows a single ad screen: an image whose address arrives in the intent's "url" extra, a
 * description and link shown only for Simplified Chinese, and one button that closes the screen.
 * onCreate sets the layout and title, then findView looks up the views, starts loading the image
 * and fills the text, and addListener wires the button. findView must run first because
 * addListener uses the button it finds.
 */
package com.baidu.cloud.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloud.gallery.util.LanguageUtils;

import com.baidu.cloud.gallery.util.BitmapUtils;
import com.baidu.cloud.gallery.util.LogUtils;

public class FaceStarAdActivity extends BaseActivity {
    private String TAG = "FaceStarAdActivity";
    private ImageView mImageView;
    private Button mBtnAction;
    /**
     * Created on the UI thread, so runnables posted to it from the download thread run on the UI
     * thread, where image views may be touched.
     */
    private Handler mHandler = new Handler();
    
    @Override
    public void findView() {
        super.findView();
        mBtnAction = (Button)findViewById(R.id.action);
        mImageView = (ImageView)findViewById(R.id.ad_image);
        // A missing or empty extra leaves the image view as the layout set it, because getImage
        // does nothing then.
        String url=getIntent().getStringExtra("url");
        getImage(url);
        initText();
    }
    
    @Override
    public void addListener() {
        super.addListener();
        mBtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceStarAdActivity.this.finish();
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_star_ad);
        setActionBarTitle(R.string.ac_intro);
        findView();
        addListener();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Either shows the image view straight away for one fixed address, or downloads the bitmap on
     * a new thread and hands it back through mHandler; if the download yields null, the view is
     * left unchanged.
     */
    private void getImage(final String url) {
        if(!TextUtils.isEmpty(url)) {
            LogUtils.d(TAG, url);
            // For this address nothing is downloaded; the view is only cropped and made visible,
            // so it shows whatever drawable it already holds.
            if(url.equals("http://images.example/ads/b108.png")) {
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageView.setVisibility(View.VISIBLE);
                LogUtils.d(TAG, url);
            } else {
                // download the ad image off the UI thread, then show it
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bm = BitmapUtils.getRemoteBitmap(url);
                        if(null != bm) {
                            mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    FaceStarAdActivity.this.getWindowManager().getDefaultDisplay().getWidth();
                                    mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    mImageView.setVisibility(View.VISIBLE);
                                    mImageView.setImageBitmap(bm);
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }
    
    private void initText() {
        final TextView tv_text=(TextView)findViewById(R.id.tv_text);
        final TextView tv_link=(TextView)findViewById(R.id.tv_link);
        // In other languages both text views keep the visibility and text the layout gives them.
        if (LanguageUtils.isSimleChinese()) {
            tv_text.setText(getString(R.string.ac_desc_star_face));
            tv_text.setVisibility(View.VISIBLE);
            tv_link.setVisibility(View.VISIBLE);
            tv_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The link's own text is the address that is opened; if no activity can handle
                    // it, the exception is caught and the tap has no effect.
                    Uri uri = Uri.parse((String) tv_link.getText());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                    	FaceStarAdActivity.this.startActivity(intent);
                    } catch (Exception ex) {
                    }
                }
            });
        }
    }
}
