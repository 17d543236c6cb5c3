/*
 * Holds the cancel flag shared by the near-share request managers; once cancel is called, their
 * callbacks ignore any responses that arrive later.
 */
package com.baidu.cloud.gallery.nearshare;

public class Manager {
	protected boolean mIsCancel = false;

	public void cancel() {
		mIsCancel = true;
	}
}
