/*
 * Collects a title for a group album post and returns it to the caller. Confirm, on the custom
 * action-bar view, sends RESULT_OK with a "post_title" extra, falling back to a default name when
 * the trimmed input is empty. A PhotowonderTextWatcher built with the limit of 25 reports counts
 * that are written into the counter view. Confirm parses that counter as an integer and refuses to
 * submit when it is negative. The activity also has its own TextWatcher logic that trims text to
 * the limit using a weighted length in which ASCII characters count as half.
 */
package com.baidu.cloud.gallery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrilix.motu.share.PhotowonderTextWatcher;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

@SuppressLint("NewApi")
public class GroupAlbumFillTitleActivity extends BaseActivity implements
        View.OnClickListener, TextWatcher {
    private static final String TAG = "GroupAlbumFillTitleActivity";

    private View actionMenuView;
    private TextView mConfirm;
    private TextView mLeft;
    private EditText titleContent;

    /**
     * The limit in weighted units as measured by calculateLength. The same value is given to
     * PhotowonderTextWatcher.
     */
    private static final int MAX = 25;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_album_fill_title);

        findView();

        addListener();

        initData();
    }

    private void initData() {
        getSupportActionBar().setTitle(R.string.group_album_fill_post_title);
        
        ActionBar.LayoutParams param = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.RIGHT;
        // The inflated confirm menu is shown as a custom view pinned to the right of the action
        // bar. setDisplayShowCustomEnabled is needed for it to appear.
        getSupportActionBar().setCustomView(actionMenuView, param);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        mConfirm.setClickable(true);
        // Starts the counter at the full allowance so confirm can parse it before any typing
        // happens.
        mLeft.setText("25");
    }

    @Override
    public void findView() {
        titleContent = (EditText) findViewById(R.id.group_album_fill_title_content);
        // Inflated with a null parent because it is attached to the action bar later, in initData,
        // not to a layout.
        actionMenuView = LayoutInflater.from(this).inflate(
                R.layout.menu_bar_group_album_fill_title,
                null);
        mConfirm = (TextView) actionMenuView
                .findViewById(R.id.menu_bar_group_album_fill_title_confirm);
        mLeft = (TextView) findViewById(R.id.group_album_fill_title_left_text);
    }

    @Override
    public void addListener() {
        mConfirm.setOnClickListener(this);
        PhotowonderTextWatcher textWatcher = new PhotowonderTextWatcher(
                titleContent, MAX);
        titleContent.addTextChangedListener(textWatcher);
        textWatcher
                .setOnTextChangeListener(new PhotowonderTextWatcher.OnTextChangeListener() {
                    @Override
                    public void onTextChanged(String string) {
                    }

                    @Override
                    public void onTextCountChanged(int count) {
                        // The counter holds a bare number here, which is the form the confirm
                        // handler parses.
                        mLeft.setText("" + count);
                    }
                });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.menu_bar_group_album_fill_title_confirm:
            Intent i = new Intent();
            // A negative remaining count means the text is over the limit, so no title is
            // returned.
            int left = Integer.parseInt(mLeft.getText().toString());
            if(left < 0) {
                ToastUtils.show(R.string.exceed_character_limit);
            } else {
                
                // Whitespace-only input counts as empty and is replaced by the default album name.
                // Each branch logs its own statistics event.
                if(titleContent.getEditableText().toString().trim().length()==0){
                    i.putExtra("post_title", getString(R.string.group_album_default_name));
                    StatisticUtil.onEvent(getApplicationContext(), "群相册发布帖子主题输入", "未输入主题点击确定的次数");
                }else{
                    i.putExtra("post_title", titleContent.getEditableText().toString().trim());
                    StatisticUtil.onEvent(getApplicationContext(), "群相册发布帖子主题输入", "输入主题后点击确定的次数");
                }
                setResult(RESULT_OK, i);

                finish();
            }
            break;
        default:
            break;
        }
        return;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
            int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = titleContent.getText();
        int editStart = titleContent.getSelectionStart();
        int editEnd = titleContent.getSelectionEnd();

        // The listener is removed while trimming, because setText below would otherwise call
        // onTextChanged again from inside itself.
        titleContent.removeTextChangedListener(this);

        // Deletes the character just before the cursor, one at a time, until the weighted length
        // fits. The cursor indexes move left with each deletion, so the excess is removed from
        // where it was typed.
        while (calculateLength(editable.toString()) > MAX) {
            editable.delete(editStart - 1, editEnd);
            editStart--;
            editEnd--;
        }
        // Writes the trimmed text back, then puts the caret at the adjusted position before the
        // listener is re-added.
        titleContent.setText(editable);
        titleContent.setSelection(editStart);
        titleContent.addTextChangedListener(this);

        setLeftCount(calculateLength(titleContent.getText().toString()));

    }

    /**
     * Weighted length: each char with code 1 to 126 adds 0.5, any other char adds 1, and the sum
     * is rounded. For "ab中" that is 0.5+0.5+1 = 2. For "abc" it is 1.5, which Math.round turns
     * into 2.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int charCode = (int) c.charAt(i);
            if (charCode > 0 && charCode < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        LogUtils.d(TAG,
                "text is " + titleContent.getText().toString() + "length is "
                        + Math.round(len));
        return Math.round(len);
    }

    private void setLeftCount(long count) {
        // Only lengths that fit are shown, in the form "count/25", for example "12/25".
        if (count <= MAX)
            mLeft.setText(count + "/" + MAX);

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
