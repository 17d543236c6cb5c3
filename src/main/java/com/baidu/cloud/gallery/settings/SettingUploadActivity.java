/*
 * Lets the user choose between uploading compressed images and keeping originals, stored as the
 * one boolean behind SettingUtil.getSaveOrignalImageSetting and setSaveOrignalImageSetting.
 * onCreate reads the stored value, which is true (original) when nothing is stored, and marks the
 * matching check image selected. Tapping a row selects its image, deselects the other and writes
 * the new value at once.
 */
package com.baidu.cloud.gallery.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.cloud.gallery.BaseActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.StatisticUtil;

public class SettingUploadActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImageCompression;
    private ImageView mImageOrigin;
    private View mRelativieCompression;
    private View mRelativieOrigin;
    private View mBackBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_upload_layout);
        initCustomActionBar(R.string.settings_upload_size);
        findViews();
        initialListener();
        boolean save = SettingUtil.getSaveOrignalImageSetting();
        changeUI(save);

    }

    public void findViews() {
        mImageCompression = (ImageView) findViewById(R.id.img_compression);
        mImageOrigin = (ImageView) findViewById(R.id.img_origin);

        mRelativieCompression = findViewById(R.id.layout_compression);
        mRelativieOrigin = findViewById(R.id.layout_origin);
        mBackBtn = findViewById(R.id.back_btn);

    }

    public void initialListener() {
        mRelativieCompression.setOnClickListener(this);
        mRelativieOrigin.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        // The check images take no clicks, so taps on them fall through to the row layouts, whose
        // listener is this activity.
        mImageCompression.setClickable(false);
        mImageOrigin.setClickable(false);
    }

    @Override
    public void onClick(View v) {

        // Views are matched by id; the compression row stores false and the original row stores
        // true.
        if (v.getId() == mRelativieCompression.getId()) {
            mImageCompression.setSelected(true);
            mImageOrigin.setSelected(false);
            changeUI(false);
            SettingUtil.setSaveOrignalImageSetting(false);
        } else if (v.getId() == mRelativieOrigin.getId()) {
            mImageCompression.setSelected(false);
            mImageOrigin.setSelected(true);
            changeUI(true);
            SettingUtil.setSaveOrignalImageSetting(true);
        } else if (v.getId() == mBackBtn.getId()) {
            finish();
        }
    }

    /**
     * value is the save-original flag: false selects the compression image, true selects the
     * original image, and the other image is always deselected.
     */
    private void changeUI(boolean value) {
        if (!value) {
            mImageCompression.setSelected(true);
            mImageOrigin.setSelected(false);

        } else {
            mImageCompression.setSelected(false);
            mImageOrigin.setSelected(true);
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        StatisticUtil.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatisticUtil.onPause(this);
    }

}
