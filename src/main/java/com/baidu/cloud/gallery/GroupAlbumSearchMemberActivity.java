/*
 * Searches the members of one group for a typed user name and lets some users remove the member
 * found. initData reads the group id and the AlbumObj from the intent. searchMember sends the id
 * and the name, then clears mMemberList and adds the single member returned; the adapter shows it
 * because it wraps that same list. A long press records the row index in position and, for
 * identity 1 or 2, shows mDialog. The dialog's confirm callback sends a kick request for that
 * member and finishes with RESULT_OK on success. afterTextChanged swaps the search button's label
 * and click action on every edit.
 */
package com.baidu.cloud.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.adapter.GroupAlbumMemberListAdapter;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.GroupAlbumMemberInfo;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.GroupAlbumKickGroupMembersReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumSearchGroupMemberReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumSearchGroupMemberResponse;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog;
import com.baidu.cloud.gallery.ui.dialog.AlertDialogWithSingleButton;
import com.baidu.cloud.gallery.ui.dialog.GroupAlbumCommonWarningDialog;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class GroupAlbumSearchMemberActivity extends BaseActivity implements View.OnClickListener,TextWatcher{
	private static final String TAG = "GroupAlbumSearchMemberActivity";
	private EditText groupAlbumSearchEditText;
	private Button groupAlbumSearchBtn;
	public static final String EXTRA_SEARCH_RESULT = "extra_search_result";
	/**
	 * Group id from the "group_id" extra, sent with both the search and the kick requests.
	 */
	private String mGroupId;
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private GroupAlbumMemberListAdapter mAdapter;
	/**
	 * Album passed under the "gallery" extra; its identity decides whether a long press offers
	 * removal.
	 */
	private AlbumObj mGroupAlbum;
	/**
	 * List index of the last long-pressed row. The long-press listener writes it and the dialog's
	 * confirm callback reads it, so a long press must come before each confirm.
	 */
	private int position;
	public GroupAlbumCommonWarningDialog mDialog;
	/**
	 * The adapter holds this same instance, so searches change it in place instead of replacing
	 * it; after a successful search it holds exactly one member.
	 */
	public List<GroupAlbumMemberInfo> mMemberList = new ArrayList<GroupAlbumMemberInfo>();
	private boolean mMemberChanged = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_album_search_member);
		this.findView();
		this.addListener();
		this.initData();
		getSupportActionBar().hide();
	}
	
	private void initData() {
		Intent intent = getIntent();
		if(null != intent) {
			mGroupId = intent.getExtras().getString("group_id");
		} 
		mGroupAlbum = (AlbumObj) getIntent().getSerializableExtra("gallery");
		
	}

	@Override 
	public void findView() {
		groupAlbumSearchEditText = (EditText) this.findViewById(R.id.group_album_search_member_edit_text);
		groupAlbumSearchBtn = (Button) this.findViewById(R.id.group_album_search_btn);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.search_group_member_list);
        mListView = mRefreshListView.getRefreshableView();
	}
	
	private AlertDialogWithSingleButton dialog;

	@Override
	public void addListener() {
		// Until the first edit the button only closes the screen; afterTextChanged replaces this
		// listener once the text changes.
		this.groupAlbumSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
        });
		// Confirm dialog that removes the long-pressed member from the group
		mDialog = new GroupAlbumCommonWarningDialog(this, R.string.group_album_delete_the_member, new AlertDialog.OnFinishListenr() {
			@Override
			public void onFinished(int err, String errMsg, Object obj) {
				StatisticUtil.onEvent(getApplicationContext(), "\u7fa4\u6210\u5458\u641c\u7d22\u9875", "\u5220\u9664\u6309\u94ae\u7684\u70b9\u51fb\u6b21\u6570");
				// The user id is made a string by concatenating it with "", and the member is
				// taken from mMemberList at position.
				GroupAlbumKickGroupMembersReq req = 
						new GroupAlbumKickGroupMembersReq(mGroupId,mMemberList.get(position).user_id+"");
				req.execute(new HttpRequest.OnResponseListener() {
					@Override
					public void onGetResponse(HttpResponse resp) {
						if(resp!=null&&resp.error==0){
							// RESULT_OK tells the caller that the membership changed before this
							// screen closes.
							setResult(RESULT_OK);
							finish();
						}else{
							// Every other outcome, a null response included, is handed to
							// ToastUtils.showGroupAlbumError.
							ToastUtils.showGroupAlbumError(resp);
						}
					}
				});
		  }
        });
		groupAlbumSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		groupAlbumSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}  
		});
		
		groupAlbumSearchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Matching only ACTION_DOWN keeps one Enter press to one search.
				if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		            // toggleSoftInput flips the keyboard's visibility; it runs only while the
		            // input method is active, ahead of the search.
		            if (imm.isActive()) { 
		            	imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS); 
		            }
					searchMember();
				}
				// Not consuming the key lets the field keep its default Enter handling.
				return false;
			}
			});		
		groupAlbumSearchEditText.addTextChangedListener(this);
		mAdapter = new GroupAlbumMemberListAdapter(this , mMemberList);
    	mListView.setAdapter(mAdapter);
    	
    	mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 counts list header views too, so they are subtracted; with one header, the
				// row at arg2 = 1 is member 0.
				position = arg2 - mListView.getHeaderViewsCount();
				
				// only identities 1 and 2 may remove members
				if (mGroupAlbum.identity == 1
						|| mGroupAlbum.identity == 2) {
					mDialog.show();
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
    	
       mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Any refresh ends at once, and the mode set below stops the list from starting
				// one when pulled.
				mRefreshListView.onRefreshComplete();
			}
		});
       mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	

	
	private void searchMember() {
		if(null != groupAlbumSearchEditText) {
			final String userName = groupAlbumSearchEditText.getText().toString();
			if(null == userName 
					|| "".equals(userName.trim())){
				// A blank or whitespace-only name only shows a toast, and the button is enabled
				// again.
				ToastUtils.show(R.string.group_album_add_member);
				groupAlbumSearchBtn.setEnabled(true);
			} else {
				StatisticUtil.onEvent(getApplicationContext(), "\u7fa4\u6210\u5458\u641c\u7d22\u9875", "\u641c\u7d22\u6309\u94ae\u7684\u70b9\u51fb\u6b21\u6570");
				GroupAlbumSearchGroupMemberReq req = new GroupAlbumSearchGroupMemberReq(mGroupId,userName);
				req.execute(new HttpRequest.OnResponseListener() {
					@Override
					public void onGetResponse(HttpResponse resp) {
						if(resp!=null&&resp.error==0){
						    GroupAlbumSearchGroupMemberResponse response=(GroupAlbumSearchGroupMemberResponse)resp;
						   // The response's fields are copied into one GroupAlbumMemberInfo, which
						   // replaces any earlier result.
						   GroupAlbumMemberInfo item = new GroupAlbumMemberInfo(response.user_id, response.identity, response.user_name, response.portrait_url);
							mMemberList.clear();
							mMemberList.add(item);
							// runOnUiThread makes the adapter refresh run on the UI thread,
							// whichever thread delivers the response.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mAdapter.notifyDataSetChanged();
								}
							});
						}else{
							// Any failure, a null response included, shows the same no-such-member
							// toast.
							ToastUtils.show(R.string.group_album_no_such_man);
						}	
					}
				});
			}
		}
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
	protected void onResume() {
		super.onResume();
		StatisticUtil.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatisticUtil.onPause(this);
	}

	private void showMsg(final Context context , final String title , final String desc) {
		if (dialog == null) {
			dialog = new AlertDialogWithSingleButton(context, title, desc, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.hide();
					}
                 }
            });
		} else {
			dialog.setTiltle(title);
			dialog.setDesc(desc);
		}
		dialog.show();
	}

	// the button closes the screen while the field is empty and searches otherwise
	@Override
	public void afterTextChanged(Editable s) {
		// This tests the raw length, so a field of only spaces gets Search, and searchMember then
		// rejects that text as blank.
		if (groupAlbumSearchEditText.getEditableText().length()==0) {
			groupAlbumSearchBtn.setText(R.string.cancel);
			// Each edit installs a fresh listener, so the button's action always follows the
			// current text.
			groupAlbumSearchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
				
			});
		} else {
			groupAlbumSearchBtn.setText(R.string.search);
			groupAlbumSearchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchMember();
				}
			});
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
