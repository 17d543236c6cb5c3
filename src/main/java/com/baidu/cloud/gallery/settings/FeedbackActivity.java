/*
 * Collects feedback text and an optional contact, sends them with the nested request and reports
 * the outcome. The send button sits in a custom action bar built in onCreateOptionsMenu; its click
 * runs send, which checks the text, executes the request and, in the response callback, either
 * finishes the screen or shows a toast. The nested response parses nothing, so the outcome rests
 * on the envelope error alone.
 */
package com.baidu.cloud.gallery.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.baidu.cloud.gallery.BaseActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.network.HttpJSONResponse;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's feedback text and optional contact to the server. On success it finishes with
 * RESULT_OK and the message to show in the "result" extra; on failure it stays with a toast.
 */
public class FeedbackActivity extends BaseActivity {

	/**
	 * Both are bound in onCreate before invalidateOptionsMenu builds the button that can call
	 * send.
	 */
	private EditText mContentEdit;
	private EditText mContactEdit;

	/**
	 * POST mobileapp/add-feedback with content and contact; the answer is the envelope only.
	 */
	private static class FeedbackReq extends HttpRequestWithToken {
		/**
		 * Final, so the request sends exactly the trimmed strings that send passed in.
		 */
		private final String mContent;
		private final String mContact;

		FeedbackReq(String content, String contact) {
			mContent = content;
			mContact = contact;
		}

		@Override
		protected String getUrl() {
			return "http://m.xiangce.baidu.com/mobileapp/add-feedback";
		}

		@Override
		protected HttpResponse getResponse(byte[] rst, Object tag) {
			return new FeedbackResponse(rst, tag);
		}

		@Override
		protected int postOrGet() {
			return 0;
		}

		@Override
		protected void fillParams(List<NameValuePair> params) {
			// The token parameters go in first; content and contact follow.
			super.fillParams(params);
			params.add(new BasicNameValuePair("content", mContent));
			params.add(new BasicNameValuePair("contact", mContact));
		}
	}

	/**
	 * Static nested, like FeedbackReq, so neither class holds a reference to the activity.
	 */
	private static class FeedbackResponse extends HttpJSONResponse {
		FeedbackResponse(byte[] rst, Object tag) {
			super(rst, tag);
		}

		@Override
		protected void parse(JSONObject json) throws JSONException {
			// Only error and errorMsg are read.
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		mContentEdit = (EditText) findViewById(R.id.feedback_content);
		mContactEdit = (EditText) findViewById(R.id.feedback_contact);
		// Installs the action bar with the send button through onCreateOptionsMenu.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		View v = getLayoutInflater().inflate(R.layout.btn_actionbar_custom, null, false);
		// MATCH_PARENT both ways lets the custom view fill the whole action bar.
		ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setCustomView(v, param);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// These BaseActivity fields are taken from the inflated view before setActionBarTitle and
		// setActionBarIcon are called.
		mActionBarLeftIcon = (ImageView) v.findViewById(R.id.action_bar_left_icon);
		mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
		setActionBarTitle(R.string.settings_feedback);
		setActionBarIcon();

		Button send = (Button) v.findViewById(R.id.btn_common_blue);
		send.setText(getString(R.string.send_button));
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// Returning true keeps the menu; the send button is part of the custom view, not a menu
		// item.
		return true;
	}

	private void send() {
		// Trimmed, so text of only spaces counts as empty; "  hi " is sent as "hi".
		String content = mContentEdit.getText().toString().trim();
		if (content.length() == 0) {
			ToastUtils.show(R.string.feedback_empty);
			return;
		}
		// The contact is optional and may go out as an empty string.
		new FeedbackReq(content, mContactEdit.getText().toString().trim()).execute(new HttpRequest.OnResponseListener() {
			@Override
			public void onGetResponse(HttpResponse resp) {
				// A null response and any nonzero error both lead to the network error toast; the
				// activity stays open, so the typed text is kept for another try.
				if (resp != null && resp.error == 0) {
					Intent data = new Intent();
					data.putExtra("result", getString(R.string.feedback_success));
					setResult(Activity.RESULT_OK, data);
					finish();
				} else {
					ToastUtils.show(R.string.network_error);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so that each visible span is reported to StatisticUtil.
		StatisticUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticUtil.onPause(this);
	}
}
