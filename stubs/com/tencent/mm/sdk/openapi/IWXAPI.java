/*
 * Stand-in for the WeChat open SDK: the app's link to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    /** False when the app id is empty. */
    boolean registerApp(String appId);

    /** The API level of the installed WeChat app; 0 when it isn't installed. */
    int getWXAppSupportAPI();

    /** True when the request is handed to the WeChat app. */
    boolean sendReq(SendMessageToWX.Req req);
}
