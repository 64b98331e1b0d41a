/*
 * Stand-in for the Baidu location SDK's location result (com.baidu.location), which no registry
 * serves: the device's location as Android gave it to the stand-in LocationClient.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final Location mLocation;

    BDLocation(Location location) {
        mLocation = location;
    }

    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }
}
