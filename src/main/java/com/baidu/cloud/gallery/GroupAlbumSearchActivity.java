/*
 * Looks up a group album from text the user types and passes the album found to the result screen.
 * The single button's label follows the text, showing Cancel when it is blank and Search
 * otherwise, and onClick picks its action by reading that label back. The Enter key starts a
 * search directly. A search sends GetGroupAlbumInfoReq with the raw text, turns each error code
 * into a toast and, on success, opens GroupAlbumSearchResultActivity through gotoSearchResult. If
 * that screen returns GO_TO_SEARCH_RESULT as its result code, this screen closes as well.
 */
package com.baidu.cloud.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.GetGroupAlbumInfoReq;
import com.baidu.cloud.gallery.network.resq.GetGroupAlbumInfoResponse;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

public class GroupAlbumSearchActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "GroupAlbumSearchActivity";
	private EditText groupAlbumSearchEditText;
	private Button groupAlbumCancelBtn;
	/**
	 * Intent extra key under which gotoSearchResult passes the found AlbumObj to the result
	 * screen.
	 */
	public static final String EXTRA_SEARCH_RESULT = "extra_search_result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_album_search);
		getSupportActionBar().hide();
		this.findView();
		this.addListener();
		this.initData();
	}
	
	private void initData() {
		getIntent();
	}

	@Override 
	public void findView() {
		groupAlbumSearchEditText = (EditText) this.findViewById(R.id.group_album_search_edit_text);
		groupAlbumCancelBtn = (Button) this.findViewById(R.id.group_album_cancel_btn);
	}

	@Override
	public void addListener() {
		this.groupAlbumCancelBtn.setOnClickListener(this);
		groupAlbumSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		groupAlbumSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the search IME action unconsumed; the search itself is
				// started by the key listener below.
				return false;
			}  
		});
		
		// Enter key on the keyboard starts the search
		groupAlbumSearchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only ACTION_DOWN is matched, so one Enter press, which sends a down and an up
				// event, runs one search.
				if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {

					_search();
				}
				// The key is never consumed, so the field still gets its default Enter handling.
				return false;
			}
			});
		
		groupAlbumSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String data = s.toString();
				// Whitespace-only text counts as blank, so typing "  " keeps the label at Cancel.
				if (data != null && (!"".equals(data.trim()))) {
					groupAlbumCancelBtn.setText(R.string.search);
				} else {
					groupAlbumCancelBtn.setText(R.string.cancel);
				}
			}  
			});
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.group_album_cancel_btn:
			Button cancelBtn = (Button) v;
            // The label set by afterTextChanged is the only thing that tells the two roles apart,
            // so these string resources must match the ones set there. The break inside the if
            // stops a Cancel press from going on to the search check.
            if (getString(R.string.cancel).equals(cancelBtn.getText())) {//取消
                onBackPressed();
                break;
            }
            if(getString(R.string.search).equals(cancelBtn.getText())){ //搜索 
            	_search();
            }
			break;
		default:
			break;
		}
	}
	
	private void _search() {
		
		if(null != groupAlbumSearchEditText) {
			final String data = groupAlbumSearchEditText.getText().toString();
			// The click event is recorded before validation, so blank submissions are counted too.
			StatisticUtil.onEvent(getApplicationContext(), "\u7fa4\u641c\u7d22\u9875", "\u641c\u7d22\u6309\u94ae\u7684\u70b9\u51fb\u6b21\u6570");
			if(null == data 
			|| "".equals(data.trim())){
				showMsg(this, getString(R.string.group_album_search_text_no_null), "");
			} else {
				GetGroupAlbumInfoReq groupAlbumInfoReq = new GetGroupAlbumInfoReq(data);
				groupAlbumInfoReq.execute(new HttpRequest.OnResponseListener() {
					@Override
					public void onGetResponse(HttpResponse resp) {
						// A null response, or one of another type, is treated as a network failure
						// and shown by the message at the end of this method.
						if (resp != null && resp instanceof GetGroupAlbumInfoResponse) {
							if (resp.error == 0) {
								GetGroupAlbumInfoResponse re = (GetGroupAlbumInfoResponse)resp;
								gotoSearchResult(re.albumObj);
							} else if (1000 == resp.error) {
								LogUtils.d(TAG, "error=" + resp.error + ",errorMsg=" + resp.errorMsg);
								showMsg(GroupAlbumSearchActivity.this, GroupAlbumSearchActivity.this.getString(R.string.network_error_title), "");
							} else {
								LogUtils.d(TAG, "error=" + resp.error + ",errorMsg=" + resp.errorMsg);
								if (resp.error == 908) {
									showMsg(GroupAlbumSearchActivity.this, GroupAlbumSearchActivity.this.getString(R.string.group_album_no_rightful_title), "");
								} else if(resp.error == 901){
									showMsg(GroupAlbumSearchActivity.this, GroupAlbumSearchActivity.this.getString(R.string.group_album_no_exist_title), "");
								} else if (resp.error == 903) {
									showMsg(GroupAlbumSearchActivity.this, GroupAlbumSearchActivity.this.getString(R.string.group_album_code_error), "");
								} else {
									showMsg(GroupAlbumSearchActivity.this, resp.errorMsg, "");
								}
							}
						} else {
							showMsg(GroupAlbumSearchActivity.this, GroupAlbumSearchActivity.this.getString(R.string.network_error_title), GroupAlbumSearchActivity.this.getString(R.string.network_error));
						}
					}
				});
			}
		}
	}
	
	protected void gotoSearchResult(AlbumObj obj) {
		// A success response without an album still ends in an error toast rather than an empty
		// result screen.
		if (obj == null) {
			showMsg(this, getString(R.string.group_album_search_result_error), "");
		} else {
			Intent intent = new Intent(this, GroupAlbumSearchResultActivity.class);
			intent.putExtra(EXTRA_SEARCH_RESULT, obj);
			startActivityForResult(intent, GO_TO_SEARCH_RESULT);
		}
	}
	
	/**
	 * Serves as both the request code and the result code that onActivityResult waits for.
	 */
	public static final int GO_TO_SEARCH_RESULT = 100;
	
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
	protected void onResume() {
		super.onResume();
		// Paired with the StatisticUtil.onPause call in onPause.
		StatisticUtil.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatisticUtil.onPause(this);
	}
	
	private void showMsg(final Context context , final String title , final String desc) {
		// Only the title reaches the toast; the context and desc arguments do not change what is
		// shown.
		ToastUtils.show(title);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 100; any other outcome, such as backing out of the result screen,
		// leaves this screen open for another search.
		if (requestCode == GO_TO_SEARCH_RESULT && resultCode == GO_TO_SEARCH_RESULT) {
			finish();
		}
	}
}
