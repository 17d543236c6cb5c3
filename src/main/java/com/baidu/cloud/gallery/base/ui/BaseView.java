/*
 * A fragment-like base for screens owned by an Activity. It mirrors Fragment lifecycle callbacks
 * and logs each one, and it adds a long-press context menu for list views. registerForContextMenu
 * installs a long-click listener that lets the subclass veto the press, refills one shared Menus
 * object through onCreateContextMenu, and shows a BaseContentMenuDialog created on first use. A
 * chosen entry comes back through onContextItemSelected. onDestroyView frees the dialog and menus
 * and drops the Activity, after which getApplicationContext falls back to App.getInstance().
 */
package com.baidu.cloud.gallery.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.baidu.cloud.gallery.adapter.AlbumListAdapter;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.util.LogUtils;

import java.util.ArrayList;

public abstract class BaseView {

	protected final String TAG = getClass().getSimpleName();
	
	protected Activity mActivity;
	
	/**
	 * Constant true, so every lifecycle callback below writes an info-level "[Lifecycle]" line.
	 */
	private static final boolean DEBUG_BASEVIEW_LIFECYCLE = true;
	
	public BaseView(Activity activity) {
		this.mActivity = activity;
	}
	

	protected void log(String msg) {
		LogUtils.d(getClass().getSimpleName(), msg);
	}
	
	protected void error(String msg) {
		LogUtils.e(getClass().getSimpleName(), msg);
	}
	
	private void logBaseViewLifecycle(String msg) {
		LogUtils.i(getClass().getSimpleName(), "[Lifecycle] " + msg);
	}
	
	public void onAttach(Activity activity) {
		if (DEBUG_BASEVIEW_LIFECYCLE) {
			logBaseViewLifecycle("onAttach()");
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		if (DEBUG_BASEVIEW_LIFECYCLE) {
			logBaseViewLifecycle("onCreate()");
		}
	}
	
	public void onStart() {
		if (DEBUG_BASEVIEW_LIFECYCLE) {
			logBaseViewLifecycle("onStart()");
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DEBUG_BASEVIEW_LIFECYCLE) {
			logBaseViewLifecycle("onCreateView()");
		}
		// No view by default; a subclass supplies its layout by overriding this.
		return null;
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (DEBUG_BASEVIEW_LIFECYCLE) {
			logBaseViewLifecycle("onViewCreated()");
		}
	}
	
	public void onResume() {
		if (DEBUG_BASEVIEW_LIFECYCLE) {
			logBaseViewLifecycle("onResume()");
		}
	}
	
	public void onPause() {
		if (DEBUG_BASEVIEW_LIFECYCLE) {
			logBaseViewLifecycle("onPause()");
		}
	}
	
	public void onStop() {
		if (DEBUG_BASEVIEW_LIFECYCLE) {
			logBaseViewLifecycle("onStop()");
		}
	}
	
	public void onDestroyView() {
		if (DEBUG_BASEVIEW_LIFECYCLE) {
			logBaseViewLifecycle("onDestroyView()");
		}
		
		// The dialog and menu are created lazily on the first long-press, so either may still be
		// null here.
		if (mBaseContentMenuDialog != null) {
			mBaseContentMenuDialog.free();
			mBaseContentMenuDialog = null;
		}
		if (mMenus != null) {
			mMenus.free();
			mMenus = null;
		}
		// After this, getActivity returns null and getApplicationContext switches to the App
		// instance.
		mActivity = null;
	}
	
	protected abstract void findView(View view);
	
	protected abstract void addListener();
	
	public Context getApplicationContext() {
		// Works both before attach and after onDestroyView, when mActivity is null.
		return mActivity == null ? App.getInstance() : mActivity.getApplicationContext();
	}
	
	public Activity getActivity() {
		return this.mActivity;
	}
	
	public void onSaveInstanceState(Bundle outState) {
		if (DEBUG_BASEVIEW_LIFECYCLE) {
			logBaseViewLifecycle("onSaveInstanceState()");
		}
	}
	
	public void setUserVisibleHint(boolean isVisibleToUser) {
		log("setUserVisibleHint isVisibleToUser = " + isVisibleToUser);
	}
	
	private BaseContentMenuDialog mBaseContentMenuDialog;
	private Menus mMenus;
	
	public void registerForContextMenu(final AbsListView listView) {
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The subclass veto runs before any adapter lookup; returning false leaves the
				// long press unconsumed.
				if (isFilterContenxtMenu(position, mMenus)) {
					log("onItemLongClick isFilterContenxtMenu == true");
					return false;
				}
				if (parent == null) {
					return false;
				}
				final BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
				// The "create album" entry has no context menu
				if (adapter instanceof AlbumListAdapter) {
					// In album lists, the "create album" entry is marked with special_action ==
					// AlbumObj.Create.
					AlbumObj albumObj = ((AlbumListAdapter)adapter).getList().get(position);
					if (albumObj.special_action == AlbumObj.Create){
						return false;
					}
				}
				
				// Positions at or beyond the adapter's count get no menu.
				if (position >= adapter.getCount()) {
					return false;
				}
				if (mMenus == null) {
					mMenus = new Menus();
				}
				
				// The menu is rebuilt on every long-press for the pressed item, so its entries
				// always match the current item.
				mMenus.getMenuList().clear();
				// An empty result from the subclass means no dialog is shown for this item.
				onCreateContextMenu(position, mMenus);
				if (!mMenus.hasMenuData()) {
					return false;
				}
				
				log("registerForContextMenu onItemLongClick position = "+ position);
				// The dialog is built once and bound to the same Menus instance, so refilling that
				// list in place updates what it shows without rebinding.
				if (mBaseContentMenuDialog == null) {
					mBaseContentMenuDialog = new BaseContentMenuDialog(
							mActivity,
							new BaseContentMenuDialog.OnContentMenuClickListener() {

								@Override
								public void onContentMenuClick(MenuBean bean, int position) {
									// The item position reported is mMenus.getCurPos(), not the
									// dialog's position argument.
									log("registerForContextMenu onItemLongClick bean = "+ bean.toString()+ ", position = " + mMenus.getCurPos());
									onContextItemSelected(mMenus.getCurPos(), bean);
								}
							});
					mBaseContentMenuDialog.setMenus(mMenus);
				}
				mBaseContentMenuDialog.showDialog();
				// Returning true consumes the long press.
				return true;
			}});
	}
	
	public void unregisterForContextMenu(final AbsListView listView) {
		// Only removes the listener; the dialog and menus stay until onDestroyView.
		listView.setOnItemLongClickListener(null);
	}
	
	/**
	 * Default hook that handles nothing and returns false.
	 */
	public boolean onContextItemSelected(int pos, MenuBean menuBean) {
		log("onContextItemSelected call!!");
		return false;
	}
	
	/**
	 * Default hook that adds no entries, so no menu appears unless a subclass overrides it.
	 */
	public void onCreateContextMenu(int position, Menus menus) {
		log("onCreateContextMenu call!!");
	}
	
	/**
	 * Default never filters; return true to block the menu for a position.
	 */
	public boolean isFilterContenxtMenu(int pos, Menus menus) {
		log("isFilterContenxtMenu call!!");
		return false;
	}
	
	public static class Menus {
		
		/**
		 * Stays -1 until setCurPos is called.
		 */
		private int curPos = -1;
		
		public int getCurPos() {
			return curPos;
		}
		public void setCurPos(int curPos) {
			this.curPos = curPos;
		}
		
		private ArrayList<MenuBean> menuList;
		
		/**
		 * Created lazily, so addMenuBean and hasMenuData work again after free.
		 */
		public ArrayList<MenuBean> getMenuList() {
			if (menuList == null) {
				menuList = new ArrayList<MenuBean>();
			}
			return menuList;
		}
		
		public void addMenuBean(MenuBean menuBean) {
			getMenuList().add(menuBean);
		}
		
		public boolean hasMenuData() {
			return getMenuList().size() > 0;
		}
		
		/**
		 * Nulls the list; the next getMenuList call starts a new empty one.
		 */
		public void free() {
			menuList.clear();
			menuList = null;
		}
	}
	
	/**
	 * One menu entry: an id for the handler and a display name; toString feeds the click log.
	 */
	public static class MenuBean {
		
		public MenuBean(int menuId, String menuName) {
			this.menuId = menuId;
			this.menuName = menuName;
		}
		
		private int menuId;
		private String menuName;
		
		public int getMenuId() {
			return menuId;
		}
		public void setMenuId(int menuId) {
			this.menuId = menuId;
		}
		public String getMenuName() {
			return menuName;
		}
		public void setMenuName(String menuName) {
			this.menuName = menuName;
		}
		@Override
		public String toString() {
			return "MenuBean [menuId=" + menuId + ", menuName=" + menuName + "]";
		}
		
	}

}
