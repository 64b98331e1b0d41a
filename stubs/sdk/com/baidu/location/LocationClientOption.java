/*
 * Stand-in for the Baidu location SDK's client options (com.baidu.location), which no registry
 * serves. Only the GPS switch changes what the stand-in client does (which provider it reads);
 * the mode, coordinate type and address request are accepted and not used, since the stand-in
 * passes on Android's own coordinates.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    private boolean mOpenGps = false;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    boolean isOpenGps() {
        return mOpenGps;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
