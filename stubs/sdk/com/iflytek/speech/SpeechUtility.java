package com.iflytek.speech;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the speech engine app's entry point (com.iflytek.speech; the engine itself is the
 * separate com.iflytek.speechcloud app, which no registry serves). It keeps the app id and tells
 * where the engine component is found; whether the engine is there is read from the
 * PackageManager.
 */
public class SpeechUtility {

    static final String COMPONENT_PACKAGE = "com.iflytek.speechcloud";
    /** Init and calls answer this when the engine app is not on the device. */
    static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;

    private static SpeechUtility sUtility;

    private String mAppid;

    public static SpeechUtility getUtility(Context context) {
        if (sUtility == null) {
            sUtility = new SpeechUtility();
        }
        return sUtility;
    }

    public void setAppid(String appid) {
        mAppid = appid;
    }

    /** Where the engine component is got: its store page, for this app id. */
    public String getComponentUrl() {
        return "market://details?id=" + COMPONENT_PACKAGE + "&appid=" + mAppid;
    }

    static boolean isComponentInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(COMPONENT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The code an init answers: 0 when the engine app is on the device. */
    static int initCode(Context context) {
        return isComponentInstalled(context) ? 0 : ERROR_COMPONENT_NOT_INSTALLED;
    }
}
