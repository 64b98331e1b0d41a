/*
 * Stand-in for the QQ open SDK's (com.tencent.tauth) entry class, which is not served by any
 * registry. A plain sign-in/share stand-in written from the app's callers: login completes at once
 * (on the main looper) with a fresh access token for this device's open id, and a share hands its
 * parameters back as done; the last share is kept so that a run can read what was shared.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    // 登录有效期（秒）
    private static final long EXPIRES_IN = 90L * 24 * 60 * 60;

    private static Bundle sLastShare;
    private static String sLastShareTarget;

    private final String mOpenId;
    private String mAccessToken;
    private long mExpiresAt;

    private Tencent(String appId, Context context) {
        // 同一设备同一应用的 openid 不变
        mOpenId = UUID.nameUUIDFromBytes((appId + context.getPackageName())
                .getBytes()).toString().replace("-", "").toUpperCase();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isSessionValid() {
        return mAccessToken != null && System.currentTimeMillis() < mExpiresAt;
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        mAccessToken = UUID.randomUUID().toString().replace("-", "");
        mExpiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
        final JSONObject values = new JSONObject();
        try {
            values.put("openid", mOpenId);
            values.put("access_token", mAccessToken);
            values.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public void logout(Context context) {
        mAccessToken = null;
        mExpiresAt = 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private void share(String target, Bundle params, final IUiListener listener) {
        sLastShareTarget = target;
        sLastShare = new Bundle(params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new JSONObject());
            }
        });
    }

    // 分享结果已直接回调，这里没有要转交的结果
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The last share made in this run ("qq" or "qzone"), or null. */
    public static String getLastShareTarget() {
        return sLastShareTarget;
    }

    /** The parameters of the last share made in this run, or null. */
    public static Bundle getLastShare() {
        return sLastShare;
    }
}
