package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat open SDK's send-message request (WeChat is a host app, not served by
 * any registry): the request's fields and its two scenes.
 */
public class SendMessageToWX {

    public static class Req {
        /** 发给单个好友 */
        public static final int WXSceneSession = 0;
        /** 发到朋友圈 */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
