/*
 * Lets the user write the text for posting an image to one social service, chosen by the
 * "categoryId" extra (a drawable id) in createShare. onCreate wires up the character counter, the
 * face grid and the topic list. It starts opening the image from the intent's data Uri through
 * OpenImageFile. It fills the text from EXTRA_TEXT, from active default topics, or from text kept
 * by an earlier finish. Each send path checks the count label and the text, shows a cancellable
 * progress dialog and calls Share.share; the Share listener then dismisses the dialog, shows a
 * toast, records statistics and finishes on success.
 */
package cn.garrilix.motu.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.motu.share.face.AutoSpanEditText;
import cn.garrilix.motu.share.face.Face;
import cn.garrilix.motu.share.face.FaceAdapter;
import cn.garrilix.motu.share.face.FaceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.BaseActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Character limit given to PhotowonderTextWatcher and shown as the starting count. The send
     * paths read the label as characters left, so a negative value means the text is too long.
     */
    private final int MAX = 140;
    /**
     * Request code for SearchAtActivity; onActivityResult only handles results carrying this code.
     */
    private final static int REQUEST_AT = 4;

    private AutoSpanEditText mEditText;
    private Button mAtBtn;
    private CheckBox mTopicBtn;
    private ImageView mIconIv;
    private RelativeLayout mBottomBar;
    private ImageView mThumb;
    private Button mBtnSend;
    private Button mBtnBack;
    private TextView mTextView;
    private CheckBox mFaceBtn;
    private GridView mGridView;
    private TextView mTitle;
    private ListView mListView;
    private ProgressDialog mProgressDialog;

    private InputMethodManager inputMgr;
    private List<Face> mFaceList;
    /**
     * Starts as the intent's data Uri and is replaced by OpenImageFile's Uri once the image opens.
     * When sending it is turned into a java.net.URI and then a File, so it has to be a URI that
     * File accepts.
     */
    private Uri mUri;
    private Share mShare;
    /**
     * Drawable resource id taken from the "categoryId" extra, 0 when absent; it selects both the
     * Share subclass and the statistics event.
     */
    private int mShareId;
    private OpenImageFile mOpenImageFile;
    private LinearLayout mTopicZone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_send_msg);

        findViews();

        inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard so it shows as the screen opens.
        inputMgr.toggleSoftInput(0, 0);

        PhotowonderTextWatcher textWatcher = new PhotowonderTextWatcher(mEditText, MAX);
        mTextView.setText("" + MAX);
        textWatcher.setOnTextChangeListener(new PhotowonderTextWatcher.OnTextChangeListener() {
            @Override
            public void onTextCountChanged(int count) {
                mTextView.setText("" + count);
            }

            @Override
            public void onTextChanged(String text) {

            }
        });
        // From here on the watcher reports every edit, and its count callback rewrites mTextView,
        // which the send checks parse.
        mEditText.addTextChangedListener(textWatcher);

        mUri = getIntent().getData();
        mShareId = getIntent().getIntExtra("categoryId", 0);
        // Runs before the checkbox listeners are set, so mShare exists and hideViews may already
        // have hidden the at, face and topic buttons.
        createShare();
        mAtBtn.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        // Checking topics unchecks faces, and the face listener below does the reverse, so at most
        // one panel is open; each hides the keyboard when checked.
        mTopicBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTopicZone.setVisibility(View.VISIBLE);
                    mFaceBtn.setChecked(false);
                    collapseSoftInputMethod();
                } else {
                    mTopicZone.setVisibility(View.GONE);
                }
            }
        });

        mFaceBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mGridView.setVisibility(View.VISIBLE);
                    mTopicBtn.setChecked(false);
                    collapseSoftInputMethod();
                } else {
                    mGridView.setVisibility(View.GONE);
                }
            }
        });

        mOpenImageFile = new OpenImageFile(getApplicationContext());
        mOpenImageFile.setOnOpenFileAsyncFinishListener(new OpenFileAsyncFinish());
        // The result arrives in OpenFileAsyncFinish, which replaces mUri and shows the thumbnail
        // only on success.
        mOpenImageFile.openOverview(mUri);

        // Setting the application context is expected to make getFaceManager() return an instance
        // on the next line, which uses it without a null check.
        if (FaceManager.getFaceManager() == null) {
            FaceManager.setmContext(getApplicationContext());
        }
        mFaceList = FaceManager.getFaceManager().getFaceList();
        mGridView.setAdapter(new FaceAdapter(this, mFaceList));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Face face = mFaceList.get(position);
                // insert the face at the cursor instead of appending it
                int index_focus = mEditText.getSelectionStart();
                mEditText.getText().insert(index_focus, face.getFaceName());
            }
        });

        // Text passed with EXTRA_TEXT goes in first; initTopic then appends any default topics
        // after it.
        String topic = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(topic)) {
            mEditText.append(topic);
        }

        initTopic();

        // Any touch on the edit box closes the face panel. Returning false lets the normal touch
        // handling (cursor placement, keyboard) still run.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mFaceBtn.setChecked(false);
                return false;
            }
        });

        // Restores text kept by finish only when no EXTRA_TEXT was given; setText replaces the
        // default topics that initTopic appended.
        if (TextUtils.isEmpty(topic) && !TextUtils.isEmpty(SaveAndShareActivity.Share_Repeat_Text)) {
            mEditText.setText(SaveAndShareActivity.Share_Repeat_Text);
        }

    }

    public void collapseSoftInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Builds a custom action bar view whose blue button runs the same send checks as the send
     * button and the send_btn menu item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.btn_actionbar_custom, null, false);
        ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT);
        getSupportActionBar().setCustomView(v, param);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        mActionBarLeftIcon = (ImageView) v.findViewById(R.id.action_bar_left_icon);
        mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);

        TextView done = (TextView) v.findViewById(R.id.btn_common_blue);
        done.setText(R.string.send_button);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Reads the count label back as a number. If the watcher has set it to, say,
                    // -10, the toast is shown and nothing is sent.
                    int left = Integer.parseInt(mTextView.getText().toString());
                    if (left < 0) {
                        ToastUtils.show(R.string.exceed_character_limit);
                    } else if (mEditText.getText().toString().length() <= 0) {
                        ToastUtils.show(R.string.share_text_empty);
                    } else {
                        // A URISyntaxException here is caught below and only printed; no dialog is
                        // shown and nothing is sent.
                        File file = new File(new URI(mUri.toString()));
                        mProgressDialog = new ProgressDialog(SendMsgActivity.this);
                        // Touches outside cannot dismiss the dialog. Cancelling it with back calls
                        // mShare.cancel().
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.setMessage(getString(R.string.send_share_sharing));
                        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mShare.cancel();
                            }
                        });
                        mProgressDialog.show();
                        // The return value is ignored; the dialog is dismissed only by the
                        // OnShareListener set in createShare.
                        mShare.share(file, mEditText.getText().toString(), null, true);
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        });

        setActionBarTitle(R.string.share);
        setActionBarIcon();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.send_btn) {
            try {
                int left = Integer.parseInt(mTextView.getText().toString());
                if (left < 0) {
                    ToastUtils.show(R.string.exceed_character_limit);
                } else if (mEditText.getText().toString().length() <= 0) {
                    ToastUtils.show(R.string.share_text_empty);
                } else {
                    File file = new File(new URI(mUri.toString()));
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setMessage(getString(R.string.send_share_sharing));
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mShare.cancel();
                        }
                    });
                    mProgressDialog.show();
                    mShare.share(file, mEditText.getText().toString(), null, true);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Must run before any other setup in onCreate, because every listener and panel toggle uses
     * these fields.
     */
    private void findViews() {
        mEditText = (AutoSpanEditText) findViewById(R.id.input_edit_box);
        mAtBtn = (Button) findViewById(R.id.at_btn);
        mTopicBtn = (CheckBox) findViewById(R.id.topic_btn);
        mBottomBar = (RelativeLayout) findViewById(R.id.send_bottom_bar);
        mThumb = (ImageView) findViewById(R.id.send_thumb);
        mBtnSend = (Button) findViewById(R.id.send_btn);
        mTextView = (TextView) findViewById(R.id.text_count);
        mGridView = (GridView) findViewById(R.id.face_grid);
        mFaceBtn = (CheckBox) findViewById(R.id.face_btn);
        mListView = (ListView) findViewById(R.id.topicList);
        mTitle = (TextView) findViewById(R.id.share_title);
        mBtnBack = (Button) findViewById(R.id.send_back_btn);
        mIconIv = (ImageView) findViewById(R.id.share_icon_iv);
        mTopicZone = (LinearLayout) findViewById(R.id.topic_zone);
    }

    /**
     * Keeps the entered text so it can be restored the next time the screen opens.
     */
    @Override
    public void finish() {
        String inputText = mEditText.getText().toString();
        // Only non-empty text overwrites the saved text. Closing with an empty box keeps whatever
        // was saved before, which onCreate then restores.
        if (!TextUtils.isEmpty(inputText)) {
            SaveAndShareActivity.Share_Repeat_Text = inputText;
        }

        super.finish();
    }

    /**
     * Reads a JSON array of topics from SettingUtil. Each object has "from" and "to" times in
     * seconds, a "name" and an "is_default" flag. A topic is active when the current time lies
     * strictly between from and to: with from 1000 and to 2000, 1500 is active but 2000 is not.
     * Active default topics are appended to the text, and every active topic goes into the list. A
     * JSONException stops parsing but keeps the topics already added.
     */
    private void initTopic() {

        final String jsonString = SettingUtil.getTopic();

        LogUtils.d("sina", "topic:" + jsonString);

        final ArrayList<String> list = new ArrayList<String>();
        // An empty setting skips parsing, so the topic list gets an empty adapter.
        if (!jsonString.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObejct = jsonArray.getJSONObject(i);
                    long startTime = jsonObejct.getLong("from");
                    long endTime = jsonObejct.getLong("to");
                    // Converted to seconds so it can be compared with "from" and "to".
                    long curTime = System.currentTimeMillis() / 1000;
                    // Turns any non-zero flag into 1, so only an explicit 0 marks a topic as not
                    // default.
                    int isDefault = jsonObejct.getInt("is_default") == 0 ? 0 : 1;

                    if (curTime > startTime && curTime < endTime) {
                        LogUtils.d("sina", "time");
                        String topic = jsonObejct.getString("name");
                        if (isDefault != 0) {
                            mEditText.append(topic);
                        }
                        list.add(topic);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // TopicAdapter puts two topics in each row and appends a topic when its own cell is
        // tapped.
        mListView.setAdapter(new TopicAdapter(list));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView.getAdapter().getCount() > 0) {
                    String str = (String) mListView.getAdapter().getItem(position);
                    if (!TextUtils.isEmpty(str))
                        mEditText.append(str);
                }
            }
        });

        // The topic checkbox listener is already registered, so this shows the topic zone,
        // unchecks the face box and hides the keyboard. It does so even when hideViews has hidden
        // the button.
        mTopicBtn.setChecked(true);

    }

    private void setHide(boolean hide) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mAtBtn.getId()) {
            // SearchAtActivity returns its pick in the "at" extra, which onActivityResult handles
            // under REQUEST_AT.
            Intent intent = new Intent(this, SearchAtActivity.class);
            startActivityForResult(intent, REQUEST_AT);

        } else if (v.getId() == mBtnSend.getId()) {

            try {
                int left = Integer.parseInt(mTextView.getText().toString());
                if (left < 0) {
                    ToastUtils.show(R.string.exceed_character_limit);
                } else if (mEditText.getText().toString().length() <= 0) {
                    ToastUtils.show(R.string.share_text_empty);
                } else {
                    File file = new File(new URI(mUri.toString()));
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setMessage(getString(R.string.send_share_sharing));
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mShare.cancel();
                        }
                    });
                    mProgressDialog.show();
                    mShare.share(file, mEditText.getText().toString(), null, true);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == mFaceBtn.getId()) {
            if (mGridView.getVisibility() == View.GONE) {
                mGridView.setVisibility(View.VISIBLE);
            } else if (mGridView.getVisibility() == View.VISIBLE) {
                mGridView.setVisibility(View.GONE);
            }
            mListView.setVisibility(View.GONE);
            collapseSoftInputMethod();
        } else if (v.getId() == mTopicBtn.getId()) {
            mListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);

        } else if (v.getId() == mBtnBack.getId()) {
            // Goes through the overridden finish, so non-empty text is kept for next time.
            finish();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int rstCode, Intent data) {
        // Adds a space before the returned name unless the text already ends in one, and always
        // adds one after. "hello" plus "abc" gives "hello abc ", and "hello " gives "hello abc ".
        if (reqCode == REQUEST_AT) {
            if (rstCode == RESULT_OK) {
                String str = data.getStringExtra("at");
                try {
                    if (mEditText.getText().toString().endsWith(" "))
                        mEditText.append(str + " ");
                    else
                        mEditText.append(" " + str + " ");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * While the face grid is visible, back only unchecks the face box, whose listener hides the
     * grid, and the event is consumed. The next back goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rst = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mGridView.getVisibility() == View.VISIBLE) {
                mFaceBtn.setChecked(false);
                rst = true;
            } else {
                rst = super.onKeyDown(keyCode, event);
            }
        } else {
            rst = super.onKeyDown(keyCode, event);
        }

        return rst;
    }

    /**
     * Maps the drawable id to a Share subclass and an action bar title. Every case except the Sina
     * one also calls hideViews, so the at, face and topic buttons only stay visible for Sina.
     */
    private void createShare() {
        switch (mShareId) {
            case R.drawable.share_ic_facebook:
                mShare = new FacebookShare(getApplicationContext());
                setActionBarTitle(R.string.share_facebook);
                hideViews();
                break;
            case R.drawable.share_ic_qweibo:
                mShare = new QWeibo(getApplicationContext());
                setActionBarTitle(R.string.share_QWeibo);
                hideViews();
                break;
            case R.drawable.share_ic_renren:
                mShare = new RenrenOauth2(getApplicationContext());
                setActionBarTitle(R.string.share_renren);
                hideViews();
                break;
            case R.drawable.share_ic_sina:
                LogUtils.d("sina", "share sina");
                mShare = new Sina(getApplicationContext());
                setActionBarTitle(R.string.share_sina);

                break;
            case R.drawable.share_ic_twitter:
                mShare = new Twitter(getApplicationContext());
                setActionBarTitle(R.string.share_twitter);
                hideViews();
                break;
            default:
                break;
        }
        // The dialog is dismissed first for every result. Success records a statistic, hides the
        // keyboard and finishes, which also keeps the sent text through finish. CONTENT_SAME and
        // OTHER_ERROR record a failure statistic. NETWORK_ERROR and AUTH_EXPIRE only show a toast,
        // and any other code just closes the dialog.
        mShare.setOnShareListener(new Share.OnShareListener() {

            @Override
            public void onShareFinish(int rst) {
                mProgressDialog.dismiss();
                if (rst == Share.SUCCESSED) {
                    ToastUtils.show(R.string.send_share_share_ok);
                    sendStatistic(mShareId, true);
                    collapseSoftInputMethod();
                    finish();
                } else if (rst == Share.CONTENT_SAME) {
                    sendStatistic(mShareId, false);
                    ToastUtils.show(R.string.sina_same_content);
                } else if (rst == Share.NETWORK_ERROR) {
                    ToastUtils.show(R.string.send_share_network_error);

                } else if (rst == Share.AUTH_EXPIRE) {
                    ToastUtils.show(R.string.send_share_auth_expire_msg);
                } else if (rst == Share.OTHER_ERROR) {
                    sendStatistic(mShareId, false);
                    ToastUtils.show(R.string.send_share_other_error);
                }
            }
        });
    }

    /**
     * On success it also logs the "single" extra (default true) as "T" or "F". A per-service event
     * is then recorded only for QWeibo, Renren and Sina; Facebook and Twitter ids fall through to
     * default.
     */
    private void sendStatistic(int id, boolean successed) {
        if (successed) {
            boolean single = getIntent().getBooleanExtra("single", true);
            StatisticUtil.onEvent(this, StatisticUtil.SHARE_SINGLE, single ? "T" : "F");
        }
        switch (id) {
            case R.drawable.share_ic_qweibo:
                StatisticUtil.onEvent(this, StatisticUtil.SHARE_QQ, successed ? "T" : "F");
                break;
            case R.drawable.share_ic_renren:
                StatisticUtil.onEvent(this, StatisticUtil.SHARE_RENREN, successed ? "T" : "F");
                break;
            case R.drawable.share_ic_sina:
                StatisticUtil.onEvent(this, StatisticUtil.SHARE_SINA, successed ? "T" : "F");
                break;
            default:
                break;
        }
    }

    /**
     * Receives OpenImageFile's result for the image started in onCreate; a cancel leaves the
     * screen unchanged.
     */
    class OpenFileAsyncFinish implements OpenImageFile.OnOpenFileAsyncFinishListener {
        @Override
        public void onOpenFileFinish(int rst) {
            // Only when the image opened are the thumbnail and mUri updated.
            if (rst == OpenImageFile.SUCCEED) {
                mUri = mOpenImageFile.getUri();
                Bitmap bitmap = mOpenImageFile.getBitmap();
                mThumb.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onOpenFileCancel() {

        }
    }

    /**
     * Used by createShare for the services that don't use the at, face or topic controls.
     */
    private void hideViews() {
        mAtBtn.setVisibility(View.GONE);
        mFaceBtn.setVisibility(View.GONE);
        mTopicBtn.setVisibility(View.GONE);

    }

    /**
     * Lays the topic list out in rows of two; each cell appends its own topic to the text when
     * tapped.
     */
    class TopicAdapter extends BaseAdapter {
        private List<String> mList;

        public TopicAdapter(List<String> list) {
            mList = list;
        }

        // two topics are shown per row
        @Override
        public int getCount() {
            // Rounds up, so 5 topics give (5+1)/2 = 3 rows, and the last row has only its first
            // cell filled.
            int count = (mList.size() + 1) / 2;

            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so the text, visibility and click listeners are set again for both
            // cells on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.topic_item, null);
            }

            TextView tv1 = (TextView) convertView.findViewById(R.id.topic_tv1);
            TextView tv2 = (TextView) convertView.findViewById(R.id.topic_tv2);
            // Row p shows topics 2p and 2p+1; for p = 2 those are indices 4 and 5.
            final String str1 = mList.get(position * 2);
            tv1.setText(str1);

            // With an odd number of topics the last row has no second topic, so that cell is
            // hidden rather than left showing a reused row's text.
            if (position * 2 + 1 < mList.size()) {

                final String str2 = mList.get(position * 2 + 1);
                tv2.setVisibility(View.VISIBLE);
                tv2.setText(str2);

                tv2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        mEditText.append(str2);

                    }
                });
            } else {
                tv2.setVisibility(View.GONE);
            }

            tv1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mEditText.append(str1);

                }
            });

            return convertView;
        }

    }

}
