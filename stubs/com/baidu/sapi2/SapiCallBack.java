/*
 * Stand-in for the Baidu sign-in SDK (sapi2): the callback every SapiHelper request answers
 * through, once, with a result code and the request's object.
 */
package com.baidu.sapi2;

public interface SapiCallBack {
    void onEvent(int code, Object obj);
}
