package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's update service (an outside service, not served by any registry): there is
 * never a newer version to offer, so update does nothing.
 */
public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
