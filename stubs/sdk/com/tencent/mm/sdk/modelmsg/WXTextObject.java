package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat open SDK's text object (WeChat is a host app, not served by any
 * registry): the text to send.
 */
public class WXTextObject {

    public String text;
}
