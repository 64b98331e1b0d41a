/*
 * Shows another user's profile. The nickname, avatar and user id arrive as intent extras, the
 * title shows the nickname, and a four-row info list starts out blank. While the activity is
 * resumed, it listens for the profile and report broadcasts and asks PersonService to load this
 * user's profile. The report button opens a confirmation dialog before the report listener runs.
 */
package im.xinsheng;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import im.xinsheng.adapter.PersonInfoAdapter;
import im.xinsheng.service.PersonService;

/**
 * 用户信息界面
 */
public class PersonActivity extends AppCompatActivity {

    private TextView titleView;
    private TextView photoEnterView;
    private ListView infoListView;
    Button reportButton;

    private String[] settingItems;

    String[] infoValues;
    PersonInfoAdapter infoAdapter;
    String userId = "";
    String nickname = "";
    String avatar = "";

    private boolean receiverRegistered = false;

    /**
     * Built once per activity but registered only between onResume and onPause, so results that
     * arrive while paused are not delivered to it.
     */
    BroadcastReceiver reportReceiver = new ReportResultReceiver(PersonActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);

        bindViews();

        // An absent extra yields null here, replacing the empty-string default.
        userId = getIntent().getStringExtra("userId");
        nickname = getIntent().getStringExtra("nickname");
        avatar = getIntent().getStringExtra("avatar");
        titleView.setText(nickname);

        photoEnterView.setOnClickListener(new PhotoEnterClickListener(this));

        initInfoList();

        reportButton.setOnClickListener(new ReportClickListener(this));
    }

    /**
     * Confirmation step before reporting; the negative button gets a null listener, so it only
     * closes the dialog.
     */
    final void showReportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("举报用户可能会导致此用户被封号，请确认此用户有严重的广告或骚扰行为再举报。");
        builder.setPositiveButton("举报", new ReportConfirmListener(this));
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag keeps registerReceiver from being called twice for the same receiver, and
        // onPause clears it again.
        if (!receiverRegistered) {
            IntentFilter writeInfoIntentFilter = new IntentFilter();
            writeInfoIntentFilter.addAction("im.xinsheng.getpersoninfo");
            writeInfoIntentFilter.addAction("im.xinsheng.reportperson");
            registerReceiver(reportReceiver, writeInfoIntentFilter);
            receiverRegistered = true;
        }

        // Reissued on every resume, so the profile is fetched again each time the user comes back
        // to this screen.
        Intent personIntent = new Intent(this, PersonService.class);
        personIntent.setAction("im.xinsheng.getpersoninfo");
        personIntent.putExtra("userId", userId);
        startService(personIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (receiverRegistered) {
            unregisterReceiver(reportReceiver);
            receiverRegistered = false;
        }
    }

    private void initInfoList() {

        settingItems = getResources().getStringArray(R.array.me_info_setting_items);
        // Values start blank and line up index by index with the label array, which must hold at
        // least four items or the assignments below throw ArrayIndexOutOfBoundsException.
        infoValues = new String[settingItems.length];
        infoValues[0] = "";
        infoValues[1] = "";
        infoValues[2] = "";
        infoValues[3] = "";

        infoAdapter = new PersonInfoAdapter(this, settingItems, infoValues);
        infoListView.setAdapter(infoAdapter);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.person_main_view_title);
        photoEnterView = (TextView) findViewById(R.id.person_photo_enter);
        infoListView = (ListView) findViewById(R.id.person_main_view_info_list_view);
        reportButton = (Button) findViewById(R.id.person_report_button);
    }

}
