package com.baidu.cloud.gallery.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * List dialog over a BaseView.Menus. When the menus have a current position, that entry is shown
 * checked. Picking an entry closes the dialog and reports the entry and its position.
 */
public class BaseContentMenuDialog {

	public interface OnContentMenuClickListener {
		void onContentMenuClick(BaseView.MenuBean bean, int position);
	}

	private Activity mActivity;
	private OnContentMenuClickListener mListener;
	private BaseView.Menus mMenus;
	private Dialog mDialog;

	public BaseContentMenuDialog(Activity activity, OnContentMenuClickListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void setMenus(BaseView.Menus menus) {
		mMenus = menus;
	}

	/**
	 * The entries are read on every show, so changes to the menus since the last show appear.
	 */
	public void showDialog() {
		if (mActivity == null || mMenus == null || mActivity.isFinishing()) {
			return;
		}
		final ArrayList<BaseView.MenuBean> list = new ArrayList<BaseView.MenuBean>(mMenus.getMenuList());
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getMenuName();
		}
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (mListener != null) {
					mListener.onContentMenuClick(list.get(which), which);
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		int curPos = mMenus.getCurPos();
		if (curPos >= 0 && curPos < names.length) {
			builder.setSingleChoiceItems(names, curPos, click);
		} else {
			builder.setItems(names, click);
		}
		mDialog = builder.show();
	}

	/**
	 * Closes the dialog and drops every reference; the object is unusable afterwards.
	 */
	public void free() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		mMenus = null;
		mListener = null;
		mActivity = null;
	}
}
