package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat open SDK's message (WeChat is a host app, not served by any registry):
 * the object it carries and its description.
 */
public class WXMediaMessage {

    public WXTextObject mediaObject;
    public String description;

    public WXMediaMessage(WXTextObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
