/*
 * Receives a location fix, stores it in MyApp as "latitude,longitude", for example "30.5,114.3",
 * and redraws the info list.
 */
package im.xinsheng;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 定位结果：经纬度记为所在地并显示。
 */
public class LocationResultListener implements BDLocationListener {

    private final PersonInfoActivity activity;

    public LocationResultListener(PersonInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        MyApp.setLocation(location.getLatitude() + "," + location.getLongitude());
        activity.infoAdapter.setValues(MyApp.getGender(), MyApp.getAge(), MyApp.getHearing(),
                MyApp.getLocation());
    }
}
