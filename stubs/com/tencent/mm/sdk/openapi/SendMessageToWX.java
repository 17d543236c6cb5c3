/*
 * Stand-in for the WeChat open SDK: the request that sends a message to a chat (scene 0) or to
 * the timeline (scene 1).
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;

        boolean checkArgs() {
            return message != null && message.checkArgs() && (scene == 0 || scene == 1);
        }
    }
}
