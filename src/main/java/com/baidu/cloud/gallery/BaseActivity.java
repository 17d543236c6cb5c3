/*
 * Base class for the app's activities. onCreate runs certificate verification. On success it
 * applies the theme and hides the default action bar elements, and when isBaiduPhone reports true
 * it registers a receiver that finishes the activity once no Baidu account remains. On failure it
 * shows an alert. BaseViewProxy routes a list's context menu to overridable hooks.
 * initCustomActionBar inflates a custom bar, and the title and icon setters take effect only after
 * it has run.
 */
package com.baidu.cloud.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.bdcvf.CertVerifier;
import com.baidu.cloud.gallery.base.ui.BaseView;
import com.baidu.cloud.gallery.util.BaiduPhoneHelper;
import com.baidu.cloud.gallery.util.CertverifierUtils;

public abstract class BaseActivity extends SherlockFragmentActivity {

	/**
	 * A BaseView with no views of its own: its context-menu callbacks forward to the activity
	 * hooks, so subclasses get list menus without building their own BaseView.
	 */
	private class BaseViewProxy extends BaseView {

		public BaseViewProxy() {
			super(BaseActivity.this);
		}
		
		@Override
		protected void findView(View v) {
			
		}

		@Override
		protected void addListener() {
			
		}
		
		@Override
		public boolean isFilterContenxtMenu(int pos, BaseView.Menus menu) {
			return BaseActivity.this.isFilterContenxtMenu(pos, menu);
		}
		
		@Override
		public void onCreateContextMenu(int position, BaseView.Menus menu) {
			super.onCreateContextMenu(position, menu);
			BaseActivity.this.onCreateContextMenu(position, menu);
		}
		
		@Override
		public boolean onContextItemSelected(int pos, BaseView.MenuBean bean) {
			return BaseActivity.this.onContextItemSelected(pos, bean);
		}
	}
	
	/**
	 * Created on the first registerForContextMenu call; until then, unregisterForContextMenu does
	 * nothing.
	 */
	private BaseViewProxy baseViewProxy;

	protected void registerForContextMenu(AbsListView v) {
		if (baseViewProxy == null) {
			baseViewProxy = new BaseViewProxy();
		}

		baseViewProxy.registerForContextMenu(v);
	}

	protected void unregisterForContextMenu(AbsListView v) {
		if (baseViewProxy != null && v != null) {
			baseViewProxy.unregisterForContextMenu(v);
		}
	}

	/**
	 * By default no entry is filtered, none is added, and a selected item is reported as
	 * unhandled.
	 */
	protected boolean isFilterContenxtMenu(int pos, BaseView.Menus menu) {
		return false;
	}

	protected void onCreateContextMenu(int position, BaseView.Menus menu) {
		
	}

	protected boolean onContextItemSelected(int pos, BaseView.MenuBean bean) {
		return false;
	}

	public void findView() {
		
	}

	public void addListener() {
	}

	public static final int MENU_ITEM_BACK = android.R.id.home;

	protected ImageView mActionBarLeftIcon;
	protected TextView mActionBarTitle;

	public void setActionBarTitle(int strId) {
		// mActionBarTitle stays null until initCustomActionBar runs, so a title set before that
		// call is dropped without error.
		if (mActionBarTitle != null) {
			mActionBarTitle.setText(strId);
		}
	}

	public void setActionBarTitle(String text) {
		if (mActionBarTitle != null) {
			mActionBarTitle.setText(text);
		}
	}

	public void setActionBarTitle(CharSequence text) {
		if (mActionBarTitle != null) {
			mActionBarTitle.setText(text);
		}
	}

	public void setActionBarIcon() {
		if (mActionBarLeftIcon != null) {
			mActionBarLeftIcon.setImageResource(R.drawable.action_menu_home_selector);
			mActionBarLeftIcon.setBackgroundResource(R.drawable.action_menu_bg);
			// A tap on the title finishes the activity only while the left icon is visible; a tap
			// on the icon always finishes it.
			mActionBarTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mActionBarLeftIcon != null
							&& mActionBarLeftIcon.getVisibility() == View.VISIBLE) {
						finish();
					}
				}
			});
			mActionBarLeftIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CertVerifier verifier = CertVerifier.getInstance();
		verifier.verify(this, new CertVerifier.ResultListener() {

			@Override
			public void onVerifyOK() {
				// The theme, the action bar settings and the receiver are applied only in this
				// success callback.
				setViewTheme();
				ActionBar actionBar = getSupportActionBar();
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayShowHomeEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setDisplayUseLogoEnabled(false);
				if (BaiduPhoneHelper.isBaiduPhone(getApplicationContext())) {
					// Registered only on these phones; otherwise rec stays null and onDestroy
					// skips unregistering it.
					rec = new AccountsChangedReceiver();
					IntentFilter accountsChangedFilter = new IntentFilter(
							"android.accounts.LOGIN_ACCOUNTS_CHANGED");
					registerReceiver(rec, accountsChangedFilter);
				}
			}

			@Override
			public void onVerifyFail(int failReason) {
				CertverifierUtils.popupAlertDialog(BaseActivity.this);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Always returns true, so items other than home are consumed with no action unless a
		// subclass handles them first.
		if (item.getItemId() == MENU_ITEM_BACK) {
			finish();
		}
		return true;
	}

	protected void setViewTheme() {
		setTheme(R.style.CustomSherlockStyle);
	}

	protected void initCustomActionBar(int titile) {
		// 加载ActionBar
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent; its size comes from the MATCH_PARENT params passed to
		// setCustomView.
		View actionMenuView = inflater.inflate(
				R.layout.menu_bar_actionbar_piclist, null);
		ActionBar.LayoutParams actionbarLayoutParam = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		// 实例化标题
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		// 布局标题
		actionBar.setCustomView(actionMenuView, actionbarLayoutParam);
		actionBar.setDisplayShowCustomEnabled(true);

		mActionBarLeftIcon = (ImageView) actionMenuView
				.findViewById(R.id.action_bar_left_icon);
		mActionBarTitle = (TextView) actionMenuView
				.findViewById(R.id.action_bar_title);

		// Called after both views are assigned, because both setters do nothing while the fields
		// are null.
		setActionBarTitle(titile);
		setActionBarIcon();

	}

	@Override
	protected void onDestroy() {
		if (rec != null) {
			unregisterReceiver(rec);
			rec = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		try {
			if (BaiduPhoneHelper.isBaiduPhone(getApplicationContext())) {
				// Setting rec to null here means onDestroy does not unregister it a second time;
				// any exception, for example when rec was never registered, is printed and
				// ignored.
				unregisterReceiver(rec);
				rec = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class AccountsChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes the activity when an account change leaves the device with no Baidu
			// account.
			if (intent != null
					&& intent.getAction().equals(
							"android.accounts.LOGIN_ACCOUNTS_CHANGED")) {
				if (BaiduPhoneHelper.isBaiduPhone(context)) {
					if (!BaiduPhoneHelper.hasBaiduAccount(context)) {
						finish();
					}
				}
			}
		}
	}

	private AccountsChangedReceiver rec;
}
