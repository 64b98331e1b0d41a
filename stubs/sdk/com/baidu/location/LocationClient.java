/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location), which no registry serves.
 * A plain device-service stand-in written from the app's callers: start() reports the device's
 * last known location as Android's LocationManager gives it to the app (the GPS provider when the
 * option opens GPS, else the network provider), once, on the main looper. The coordinates are
 * passed on as Android gives them; nothing is converted or looked up.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context mContext;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted = false;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void stop() {
        mStarted = false;
    }

    public void start() {
        mStarted = true;
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        final Location location = manager.getLastKnownLocation(mOption.isOpenGps()
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
        // 设备还没有位置时不回调
        if (location == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(new BDLocation(location));
                }
            }
        });
    }
}
