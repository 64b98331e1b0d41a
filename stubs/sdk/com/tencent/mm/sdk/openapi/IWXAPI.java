package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat open SDK's API object (WeChat is a host app, not served by any
 * registry). Made by WXAPIFactory; what is sent is kept there.
 */
public interface IWXAPI {

    void registerApp(String appId);

    void sendReq(SendMessageToWX.Req req);
}
