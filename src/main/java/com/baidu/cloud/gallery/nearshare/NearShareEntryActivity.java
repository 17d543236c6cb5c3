/*
 * Shows the near-share start screen with a send button and a receive button. Send opens album
 * selection in a pick-only mode marked as near-share, and receive opens the receive screen. The
 * back control finishes the activity, and resume and pause are reported to StatisticUtil.
 */
package com.baidu.cloud.gallery.nearshare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.cloud.gallery.BaseActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.SelectAlbumActivity;
import com.baidu.cloud.gallery.util.StatisticUtil;

public class NearShareEntryActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String NEAR_SHARE_ENTRY = "NearShareEntry";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_share_entry);
		setActionBarTitle(R.string.near_share_title);
		findView();
		addListener();

		// The back control is wired here, separately from addListener, and simply closes the
		// screen.
		findViewById(R.id.setting_top_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
		
	@Override
	public void findView() {		
	}

	@Override
	public void addListener() {
		findViewById(R.id.near_share_send).setOnClickListener(this);
		findViewById(R.id.near_share_receive).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.near_share_send:
			// These extras ask the album screen to only select, not move, and NEAR_SHARE_ENTRY
			// tells it the request came from near share.
			Intent selectAlbumIntent = new Intent(this, SelectAlbumActivity.class);
			selectAlbumIntent.putExtra("justselect", true);
			selectAlbumIntent.putExtra("move", false);
			selectAlbumIntent.putExtra(NEAR_SHARE_ENTRY, true);
			startActivity(selectAlbumIntent);
			break;
		case R.id.near_share_receive:
			Intent intent = new Intent(this, NearShareReceiveActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume is paired with the pause report below, so StatisticUtil sees every time the
		// screen is shown and hidden.
		StatisticUtil.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticUtil.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
