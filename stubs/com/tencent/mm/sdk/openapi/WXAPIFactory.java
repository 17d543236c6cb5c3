/*
 * Stand-in for the WeChat open SDK. The WeChat app is a host service: it counts as installed when
 * the device's package manager knows package com.tencent.mm (the host, a test or the start
 * harness, installs it), and then takes every well-formed request. The last requests handed to
 * it are kept, newest first, in sentRequests, where the host can read them.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.LinkedList;

public final class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** The API level the stand-in's WeChat offers: timeline sharing included. */
    static final int SUPPORTED_API = 0x21020001;
    private static final int KEPT_REQUESTS = 20;

    /** What the WeChat app received, the newest first. */
    public static final LinkedList<SendMessageToWX.Req> sentRequests = new LinkedList<SendMessageToWX.Req>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String mAppId = appId;

            @Override
            public boolean registerApp(String id) {
                if (id == null || id.length() == 0) {
                    return false;
                }
                mAppId = id;
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return SUPPORTED_API;
                } catch (PackageManager.NameNotFoundException e) {
                    return 0;
                }
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (mAppId == null || req == null || !req.checkArgs() || getWXAppSupportAPI() == 0) {
                    return false;
                }
                synchronized (sentRequests) {
                    sentRequests.addFirst(req);
                    if (sentRequests.size() > KEPT_REQUESTS) {
                        sentRequests.removeLast();
                    }
                }
                return true;
            }
        };
    }
}
