/*
 * Lets the user pick a name to mention and returns it to the caller as "@name". Names picked
 * earlier are stored as a JSON array string under key "searched" in the private preferences "at",
 * and are loaded into the list when the activity opens. While the user types, row 0 of the list
 * follows the typed text. When the Share object reports friends, that result replaces the rows
 * below it. Tapping a non-empty row adds the name to the stored history if it is new, sets the
 * result and finishes, and every finish hides the keyboard.
 */
package cn.garrilix.motu.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.cloud.gallery.BaseActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchAtActivity extends BaseActivity {

    private EditText mEditText;
    private ListView mListView;
    private Button mBackBtn;
    private Button mCancelBtn;
    private ArrayAdapter<String> mAdapter;
    /**
     * Backs the adapter. Once text has been typed, index 0 is the typed row and the history or
     * friend names follow it; after a friends callback this field points at the callback's list.
     */
    private ArrayList<String> mAtNames = new ArrayList<String>();
    /**
     * Text of the typed top row; null means no typed row has been inserted in front of the history
     * yet.
     */
    private String fisrtRow;
    private Share mShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_search_at);
        initCustomActionBar(R.string.search_feed);
        getSupportActionBar().setIcon(R.drawable.share_ic_sina);

        findViews();

        // If the stored JSON is malformed, the error is only logged and the list keeps whatever
        // names were parsed before the failure.
        String searched = getSharedPreferences("at", MODE_PRIVATE).getString("searched", "");
        if (!TextUtils.isEmpty(searched)) {
            try {
                JSONArray jarr = new JSONArray(searched);
                for (int i = 0; i < jarr.length(); i++) {
                    String s = jarr.getString(i);
                    mAtNames.add(s);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mShare = new Sina(getApplicationContext());
        mAdapter = new ArrayAdapter<String>(SearchAtActivity.this,
                android.R.layout.simple_list_item_1, mAtNames);
        mListView.setAdapter(mAdapter);

        PhotowonderTextWatcher textWatcher = new PhotowonderTextWatcher(mEditText, 140, mShare);
        textWatcher.setOnTextChangeListener(new PhotowonderTextWatcher.OnTextChangeListener() {
            @Override
            public void onTextCountChanged(int textLength) {
            }

            @Override
            public void onTextChanged(String str) {
                LogUtils.d("sina", "str:" + str);
                // Example: with history [a, b], typing "x" inserts it to give [x, a, b], and
                // typing "xy" afterwards overwrites index 0 to give [xy, a, b] rather than adding
                // a row.
                if (fisrtRow == null && !TextUtils.isEmpty(str)) {
                    fisrtRow = str;
                    mAtNames.add(0, fisrtRow);
                } else {
                    fisrtRow = str;
                    if (mAtNames.size() > 0) {
                        mAtNames.set(0, fisrtRow);
                    } else {
                        mAtNames.add(0, fisrtRow);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        mEditText.addTextChangedListener(textWatcher);

        mShare.setOnGetFriendsListener(new Share.OnGetFriendsListener() {
            @Override
            public void onGetFriendsFinish(List<String> rst) {
                // The current row 0 is carried over so the typed text stays on top; the callback's
                // list is changed in place and taken over as the backing list.
                String firstName = mAtNames.get(0);
                if (rst != null && rst.size() > 0) {
                    rst.add(0, firstName);
                    mAtNames = (ArrayList<String>)rst;
                } else {
                    mAtNames.clear();
                    mAtNames.add(firstName);
                }
                // A new adapter is needed because mAtNames now refers to a different list object
                // than the one the old adapter holds.
                mAdapter = new ArrayAdapter<String>(SearchAtActivity.this,
                        R.layout.sina_search_at_item, mAtNames);
                mListView.setAdapter(mAdapter);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = mAtNames.get(position);

                // Empty rows, such as a blank typed row, are ignored and the activity stays open.
                if (!TextUtils.isEmpty(name)) {
                    String searched = getSharedPreferences("at", MODE_PRIVATE).getString("searched", "");
                    try {
                        if (!TextUtils.isEmpty(searched)) {
                            JSONArray jarr = new JSONArray(searched);
                            int i = 0;
                            // After the loop, i equals the array length only when no entry
                            // matched, so a name is appended once and the history keeps the order
                            // of first picks.
                            for (i = 0; i < jarr.length(); i++) {
                                String s = jarr.getString(i);
                                if (name.equals(s)) {
                                    //having been searched
                                    break;
                                }
                            }

                            if (i == jarr.length()) { //no this name
                                jarr.put(name);
                                LogUtils.d("sina", "names:" + jarr.toString());
                                getSharedPreferences("at", MODE_PRIVATE)
                                        .edit()
                                        .putString("searched", jarr.toString())
                                        .commit();
                            }
                        } else {
                            // No history exists yet, so it starts as a one-element array.
                            JSONArray jarr = new JSONArray();
                            jarr.put(name);
                            getSharedPreferences("at", MODE_PRIVATE)
                                    .edit()
                                    .putString("searched", jarr.toString())
                                    .commit();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // The history is written before the result is set, and a JSON failure does not
                    // stop the result; for example, "bob" is returned as "@bob".
                    Intent data = new Intent();
                    data.putExtra("at", "@" + name);
                    setResult(Activity.RESULT_OK, data);
                    SearchAtActivity.this.finish();
                }
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns a cancelled result with no data.
                setResult(Activity.RESULT_CANCELED);
                SearchAtActivity.this.finish();
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting fisrtRow makes the next non-empty text insert a new row instead of
                // overwriting index 0.
                SearchAtActivity.this.mAtNames.clear();
                fisrtRow = null;
                mEditText.setText("");
            }
        });
    }

    private void findViews() {
        mEditText = (EditText)findViewById(R.id.search_at_et);
        mListView = (ListView)findViewById(R.id.candidate_listview);
        mBackBtn = (Button)findViewById(R.id.btn_at_back);
        mCancelBtn = (Button)findViewById(R.id.search_at_cancel_btn);
    }

    @Override
    public void finish() {
        // Overridden so the keyboard is hidden on every way out, whether a row was picked or back
        // was pressed.
        super.finish();
        collapseSoftInputMethod();
    }

    public void collapseSoftInputMethod() {
        // Uses the edit text's window token, so it needs findViews to have run first.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // A keyboard the user opened explicitly stays up.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
