package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat open SDK's factory (WeChat is a host app, not served by any registry).
 * There is no WeChat to hand the requests to: each one sent is kept in sentReqs, oldest first,
 * so a run can read what was shared.
 */
public class WXAPIFactory {

    public static final List<SendMessageToWX.Req> sentReqs = new ArrayList<SendMessageToWX.Req>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public void registerApp(String appId) {
                // nothing to register with
            }

            @Override
            public void sendReq(SendMessageToWX.Req req) {
                sentReqs.add(req);
            }
        };
    }
}
