/*
 * Receives the time marker that closes a cached picture segment; null means no further page.
 */
package com.baidu.cloud.gallery.dataproxy;

public interface OnGetNextTimeListener {
    public void onNextTimeObtained(String nexttime);
}
