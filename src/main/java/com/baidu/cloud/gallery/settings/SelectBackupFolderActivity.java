/*
 * Shows a ListView of local picture folders whose checks start from the stored backup choice.
 * onCreate builds the list, then asks LocalImageManager for the albums; when loading ends,
 * showFolders makes the adapter from the folders and the stored ids, or from an empty list on
 * error. Taps flip a row's check through the adapter, the confirm button reads the adapter's
 * result, and onDestroy releases it. mAdapter stays null until loading ends, so confirm and
 * onDestroy test for null; item clicks cannot come earlier because the list has no rows yet.
 */
package com.baidu.cloud.gallery.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.baidu.cloud.gallery.BaseActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.LocalImageManager;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.util.StatisticUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's picture folders with the auto-backup ones checked. Confirm returns the checked
 * bucket ids as the String[] extra "list" with RESULT_OK; leaving otherwise changes nothing.
 */
public class SelectBackupFolderActivity extends BaseActivity {

	/**
	 * Created in code rather than inflated from a layout.
	 */
	private ListView mListView;
	private SelectBackupFolderAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = new ListView(this);
		mListView.setId(android.R.id.list);
		setContentView(mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter gets both the position and that row's chk image view.
				mAdapter.resetCheckState(position, (ImageView) view.findViewById(R.id.chk));
			}
		});
		// Installs the action bar with the confirm button through onCreateOptionsMenu.
		invalidateOptionsMenu();
		// Called after setContentView, so the list exists when the folders arrive.
		loadFolders();
	}

	private void loadFolders() {
		LocalImageManager manager = App.getInstance().getLocalImageManager();
		manager.getLocalAlbumsData(new LocalImageManager.OnAlbumLoaderListener() {
			// Partial batches are ignored; rows are built only from the final list.
			@Override
			public void onDataLoadedPart(List<? extends Image> list) {
			}

			@Override
			public void onDataLoadedFinish(List<? extends Image> list) {
				List<LocalAlbumInfo> folders = new ArrayList<LocalAlbumInfo>();
				for (Image image : list) {
					// Every item is cast to AlbumObj, so any other Image subtype would throw
					// ClassCastException.
					AlbumObj album = (AlbumObj) image;
					// Each folder keeps the bucket id, the album name and the cover path.
					folders.add(new LocalAlbumInfo(album.mAlbumLocationUnit.localbucketId, album.name,
							album.mAlbumLocationUnit.coverPath));
				}
				showFolders(folders);
			}

			@Override
			public void onDataLoadedError(int errorCode) {
				// On a load error an adapter is still made over an empty list, so confirm still
				// returns a result.
				showFolders(new ArrayList<LocalAlbumInfo>());
			}
		});
	}

	private void showFolders(List<LocalAlbumInfo> folders) {
		// A result that arrives while the activity is finishing is dropped, so no adapter is made
		// for a closing screen.
		if (isFinishing()) {
			return;
		}
		// Each call replaces the adapter; the stored ids decide which rows start checked.
		mAdapter = new SelectBackupFolderAdapter(this, folders, getBackupBucketIds());
		mListView.setAdapter(mAdapter);
	}

	/**
	 * The stored backup folders, or the default ones when none are stored; null when neither is.
	 */
	private String[] getBackupBucketIds() {
		// The ids are joined by ";", so "12;34" gives {"12", "34"}.
		String ids = getSharedPreferences("backup_info", MODE_PRIVATE).getString("backup_albums_id", "");
		if (TextUtils.isEmpty(ids)) {
			// The default list is used only when the user's list is missing or empty.
			ids = getSharedPreferences("backup_info", MODE_PRIVATE).getString("default_backup_albums_id", "");
		}
		// Empty text gives null, not "".split(";"), which would be an array holding one empty id.
		return TextUtils.isEmpty(ids) ? null : ids.split(";");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		View v = getLayoutInflater().inflate(R.layout.btn_actionbar_custom, null, false);
		ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setCustomView(v, param);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		mActionBarLeftIcon = (ImageView) v.findViewById(R.id.action_bar_left_icon);
		mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
		setActionBarTitle(R.string.select_backup_folder);
		setActionBarIcon();

		Button confirm = (Button) v.findViewById(R.id.btn_common_blue);
		confirm.setText(getString(R.string.confirm));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the folders are loaded there is no choice to return.
				if (mAdapter != null) {
					Intent data = new Intent();
					// The array reflects the adapter's checks at the moment of the tap.
					data.putExtra("list", mAdapter.getResultArray());
					setResult(Activity.RESULT_OK, data);
				}
				// finish runs either way; without an adapter no result is set, so the caller gets
				// RESULT_CANCELED.
				finish();
			}
		});
		return true;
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when the folders never finished loading or arrived while the activity was
		// finishing.
		if (mAdapter != null) {
			mAdapter.release();
		}
	}
}
