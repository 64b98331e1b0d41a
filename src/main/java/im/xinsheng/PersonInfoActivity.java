/*
 * Lets the signed-in user view and edit gender, age, hearing level and location. Current values
 * are read from MyApp into a four-row list, with a placeholder for unset ones. Row taps and the
 * save button are handled by listeners built with this activity, and those listeners use the
 * dialogs and location setup below. On each resume the activity listens for save and load results
 * and asks PersonService for the user's own profile; applyPersonInfo copies a received PersonInfo
 * into MyApp. onPause stops a running location client and unregisters the receiver.
 */
package im.xinsheng;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

import im.xinsheng.adapter.PersonInfoAdapter;
import im.xinsheng.data.PersonInfo;
import im.xinsheng.service.PersonService;

public class PersonInfoActivity extends AppCompatActivity {

    private ListView infoList;

    private String[] settingItems;

    String[] infoValues;
    PersonInfoAdapter infoAdapter;

    private Button saveButton;

    public LocationClient locationClient;
    /**
     * Built with this activity for the location client; onPause removes it from a client that has
     * been started.
     */
    public BDLocationListener locationListener = new LocationResultListener(this);

    private LocationMode locationMode;
    /**
     * Handed to the location SDK as the coordinate type in startLocation.
     */
    private String coordType = "gcj02";

    String pendingValue = "";

    private boolean receiverRegistered = false;

    BroadcastReceiver infoReceiver = new PersonInfoReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);

        bindViews();
    }

    private void bindViews() {
        saveButton = (Button)findViewById(R.id.person_info_setting_save);
        infoList = (ListView)findViewById(R.id.person_info_list_view);

        settingItems = getResources().getStringArray(R.array.me_info_setting_items);
        infoValues = new String[settingItems.length];
        // Empty strings and an age of zero count as unset and show "未设置". For example, age 0 shows
        // the placeholder, while age 25 shows "25".
        infoValues[0] = "".equals(MyApp.getGender()) ? "未设置" : MyApp.getGender();
        infoValues[1] = MyApp.getAge() == 0 ? "未设置" : String.valueOf(MyApp.getAge());
        infoValues[2] = "".equals(MyApp.getHearing()) ? "未设置" : MyApp.getHearing();
        infoValues[3] = "".equals(MyApp.getLocation()) ? "未设置" : MyApp.getLocation();

        infoAdapter = new PersonInfoAdapter(this, settingItems, infoValues);
        infoList.setAdapter(infoAdapter);

        infoList.setOnItemClickListener(new InfoItemClickListener(this));

        saveButton.setOnClickListener(new InfoSaveClickListener(this));
    }

    /**
     * Age is always copied, even when zero. Gender, hearing and location replace the stored values
     * only when non-empty, so a blank field in the response does not clear a value already held.
     * Only MyApp is updated here; infoValues and the adapter are left untouched.
     */
    final void applyPersonInfo(PersonInfo personInfo) {
        MyApp.setAge(personInfo.getAge());

        if (!TextUtils.isEmpty(personInfo.getGender())) {
            MyApp.setGender(personInfo.getGender());
        }

        if (!TextUtils.isEmpty(personInfo.getHearing())) {
            MyApp.setHearing(personInfo.getHearing());
        }

        if (!TextUtils.isEmpty(personInfo.getLocation())) {
            MyApp.setLocation(personInfo.getLocation());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag prevents a second registration of the same receiver and is cleared in onPause.
        if (!receiverRegistered) {
            IntentFilter writeInfoIntentFilter = new IntentFilter();
            writeInfoIntentFilter.addAction("im.xinsheng.savepersoninfo");
            writeInfoIntentFilter.addAction("im.xinsheng.getpersoninfo");
            registerReceiver(infoReceiver, writeInfoIntentFilter);
            receiverRegistered = true;
        }

        Intent personIntent = new Intent(this, PersonService.class);
        personIntent.setAction("im.xinsheng.getpersoninfo");
        // Uses the signed-in id from MyApp, so this screen loads the current user's own profile.
        personIntent.putExtra("userId", MyApp.getmXinShengId());
        startService(personIntent);
    }

    /**
     * Only configures the client: GPS on, high-accuracy mode, the coordinate type and address
     * lookup. locationClient must already be assigned, and nothing here starts it.
     */
    final void startLocation() {
        LocationClientOption locationOption = new LocationClientOption();
        //设置打开gps
        locationOption.setOpenGps(true);
        locationMode = LocationMode.Hight_Accuracy;
        locationOption.setLocationMode(locationMode);
        locationOption.setCoorType(coordType);
        locationOption.setIsNeedAddress(true);
        locationClient.setLocOption(locationOption);
    }

    final void showHearingDialog() {
        final String[] hearings = getResources().getStringArray(R.array.hearing_values);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The preselected row comes from getHearingIndex, so the order of hearing_values has to
        // match the indices used there.
        builder.setSingleChoiceItems(hearings, getHearingIndex(), new HearingChoiceListener(this, hearings));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Maps the stored hearing string to a list row. For example, "80分贝" gives 2, while an unset or
     * unrecognised value falls to 5, the same row as "全聋".
     */
    private int getHearingIndex() {
        int hearingIndex = 0;
        switch (MyApp.getHearing()) {
            case "60分贝":
                hearingIndex = 0;
                break;
            case "70分贝":
                hearingIndex = 1;
                break;
            case "80分贝":
                hearingIndex = 2;
                break;
            case "90分贝":
                hearingIndex = 3;
                break;
            case "90分贝以上":
                hearingIndex = 4;
                break;
            case "全聋":
                hearingIndex = 5;
                break;
            default:
                hearingIndex = 5;
                break;
        }
        return hearingIndex;
    }

    final void showGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = new String[] {"男", "女"};

        // Any value other than "女", including an unset gender, preselects the first item, "男".
        builder.setSingleChoiceItems(items,
                MyApp.getGender().equals("女") ? 1 : 0,
                new GenderChoiceListener(this));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    final void showAgeDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_edit, null);
        final EditText editText = (EditText) dialogLayout.findViewById(R.id.edit_txt);
        // Shows an empty field for an unset age rather than the digit 0.
        editText.setText(MyApp.getAge() == 0 ? "" : String.valueOf(MyApp.getAge()));
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.age)
                .setView(dialogLayout)
                .setPositiveButton(R.string.txt_confirm,
                        new AgeConfirmListener(this, editText))
                .setNegativeButton(R.string.txt_cancel,
                        new AgeCancelListener(this))
                .create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The listener is removed only when the client has started; a client that exists but was
        // never started keeps its listener.
        if (locationClient != null) {
            if (locationClient.isStarted()) {
                locationClient.stop();
                //释放定位SDK
                locationClient.unRegisterLocationListener(locationListener);
            }
        }

        // Pairs with the flag set in onResume, so the next resume registers the receiver again.
        if (receiverRegistered) {
            unregisterReceiver(infoReceiver);
            receiverRegistered = false;
        }
    }


}
