/*
 * Routes taps on the four info rows. Gender, age and hearing each open their own dialog, and the
 * location row starts a location request whose result goes to the activity's location listener.
 */
package im.xinsheng;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.location.LocationClient;

/**
 * 点击一项：性别、年龄、听力各弹出对话框，所在地开始定位。
 */
public class InfoItemClickListener implements AdapterView.OnItemClickListener {

    private final PersonInfoActivity activity;

    public InfoItemClickListener(PersonInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                activity.showGenderDialog();
                break;
            case 1:
                activity.showAgeDialog();
                break;
            case 2:
                activity.showHearingDialog();
                break;
            case 3:
                // A new client is built on each tap from the application context, and the listener
                // is registered before start() is called.
                activity.locationClient = new LocationClient(activity.getApplicationContext());
                activity.locationClient.registerLocationListener(activity.locationListener);
                activity.startLocation();
                activity.locationClient.start();
                break;
            // Taps on any other position do nothing.
            default:
                break;
        }
    }
}
