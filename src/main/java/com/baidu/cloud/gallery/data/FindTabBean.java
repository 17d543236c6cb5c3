package com.baidu.cloud.gallery.data;

import java.io.Serializable;

/**
 * One tag tab of the discover page. Serializable because the tab list is kept as an offline copy.
 */
public class FindTabBean implements Serializable {

	private static final long serialVersionUID = -3528416027511730271L;

	/**
	 * Id of the "near me" tab; its pictures come from the location, not from a tag.
	 */
	private static final String NEARBY_TAB_ID = "-1";

	private String title;
	private String tabId;
	private boolean selected;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTabId() {
		return tabId;
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isNearbyData() {
		return NEARBY_TAB_ID.equals(tabId);
	}
}
