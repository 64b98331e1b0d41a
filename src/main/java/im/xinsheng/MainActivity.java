/*
 * Hosts the app's four-tab home screen and does the setup needed at launch. onCreate first runs
 * initData, which opens the guide on first launch, detects MIUI from build.prop, sets the speech
 * utility app id and checks for the speech component. It then builds the tabs: getTabIndicator
 * tints each icon and label when the tab is created, and updateTabColor re-tints them on every tab
 * change. A badge on the tab host shows the favor count kept in MyApp. onResume refreshes the
 * badge, registers favorCountReceiver and starts GetFavorsService when a token is stored, and
 * onPause unregisters the receiver. If the speech component is missing, a dialog offers to install
 * it from assets, and mHandler runs the install and dismisses the progress dialog.
 */
package im.xinsheng;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.SpeechUtility;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import im.xinsheng.service.GetFavorsService;
import im.xinsheng.ui.fragment.CircleFragment;
import im.xinsheng.ui.fragment.DiscoveryFragment;
import im.xinsheng.ui.fragment.MeFragment;
import im.xinsheng.ui.fragment.ToolsFragment;
import im.xinsheng.utils.ApkInstaller;
import im.xinsheng.utils.Utils;
import im.xinsheng.utils.VoiceParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class MainActivity extends FragmentActivity {

    /**
     * System property key whose presence in build.prop marks the device as MIUI; only its presence
     * is checked, never its value.
     */
    private final static String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    /**
     * Obtained in initData; onKeyDown uses it so the volume keys adjust the music stream.
     */
    private AudioManager audio;

    // 未选中Tab文字颜色
    int unSelectColor = Color.rgb(170, 170, 170);
    // 选中Tab文字颜色
    int selectColor = Color.rgb(234, 118, 118);

    /**
     * Created in onCreate once the tab host exists, so it is non-null by the time onResume or the
     * registered receiver use it.
     */
    private BadgeView badgeView;
    /**
     * Makes each onResume/onPause pair register and unregister exactly once; unregistering a
     * receiver that is not registered would throw IllegalArgumentException.
     */
    private boolean isRegistReciver = false;

    FragmentTabHost tabHost = null;

    /**
     * Created only when the user confirms the install dialog; message 1 on mHandler dismisses it.
     */
    ProgressDialog installPd;

    BroadcastReceiver favorCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0 and is ignored; only state 1 refreshes the badge from
            // MyApp's count, hiding it at 0 and otherwise showing the number as text, e.g. a count
            // of 3 shows "3".
            int state = intent.getIntExtra("state", 0);
            if (state == 1) { // getfavorcount


                if (MyApp.getmFavorCount() == 0) {
                    badgeView.hide();
                } else {
                    badgeView.setText(MyApp.getmFavorCount() + "");
                    badgeView.show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initTabHost assigns tabHost, so it must run before the listener and badge below; until
        // then the field is null.
        initData();
        initTabHost();

        MobclickAgent.updateOnlineConfig(this);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int currentTab = tabHost.getCurrentTab();

                // initTabHost adds four tabs, so indices 0 to 3 cover them all; the current tab
                // gets selectColor and every other tab unSelectColor, which keeps exactly one tab
                // highlighted.
                for (int i = 0; i < 4; i++) {
                    if (i == currentTab){
                        updateTabColor(i, selectColor);
                    }else {
                        updateTabColor(i, unSelectColor);
                    }
                }
            }
        });
        UmengUpdateAgent.update(this);

        // The badge is attached to the tab host and positioned with margins converted by
        // Utils.pxToDip; onResume and the receiver decide whether it shows.
        badgeView = new BadgeView(this, tabHost);
        badgeView.setTextSize(9);
        badgeView.setBadgeMargin(Utils.pxToDip(208, this), Utils.pxToDip(4, this));
    }

    /**
     * Loads a fresh icon for index i from findDrawable and colors both label and icon; SRC_IN
     * keeps the icon's shape but replaces its pixels with the color. i must be 0 to 3, because
     * findDrawable gives null for any other index.
     */
    private void updateTabColor(int i, int tabColor) {
        TextView textView = (TextView) tabHost
                .getTabWidget().getChildAt(i).findViewById(R.id.tab_textView);
        ImageView imageView = (ImageView) tabHost
                .getTabWidget().getChildAt(i).findViewById(R.id.tab_imageView);

        Drawable myIcon = findDrawable(i, imageView);
        textView.setTextColor(tabColor);
        myIcon.setColorFilter(tabColor, PorterDuff.Mode.SRC_IN);
        imageView.setImageDrawable(myIcon);
    }

    /**
     * 初始化操作
     */
    private void initData() {
        // The flag defaults to true when absent, so only the first launch opens the guide; it is
        // written before GuideActivity starts, so later launches skip it.
        if (MyApp.getSharedPrefs().getBoolean("is_first_launch", true)) {
            MyApp.getSharedPrefs().edit().putBoolean("is_first_launch", false).commit();
            Intent guideIntent = new Intent(this, GuideActivity.class);
            startActivity(guideIntent);
        }

        setMIUIProperty();

        // 应用程序初始化
        SpeechUtility.getUtility(MyApp.getContext()).setAppid(getString(R.string.app_id));
        //初始化
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Offers to install the speech component from the bundled APK when it is not installed.
        if (!VoiceParam.checkSpeechServiceInstall(this)) {
            xunfeiDialog();
        }
    }

    private void setMIUIProperty() {
        Properties props = new Properties();
        try {
            // Environment.getRootDirectory() is the system partition, so this reads its build.prop
            // as a Java properties file.
            File file = new File(Environment.getRootDirectory(), "build.prop");
            FileInputStream in = new FileInputStream(file);
            try {
                props.load(in);
            } finally {
                in.close();
            }
            // Stores true when the MIUI key exists in the file and false otherwise; if reading
            // throws IOException, the stored flag is left as it was.
            String miui = props.getProperty(KEY_MIUI_VERSION_NAME, null);
            MyApp.getSharedPrefs().edit().putBoolean("isMIUI", miui != null).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据tab位置获取对应的图标
     * @param i tab位置
     * @param imageView 用于获取资源的图片控件
     * @return 对应的图标，位置无效时为null
     */
    private Drawable findDrawable(int i, ImageView imageView) {
        Drawable myIcon;
        // The indices follow the order in which initTabHost adds tabs: 0 tools, 1 circle, 2
        // discovery, 3 me.
        switch (i){
            case 0:
                myIcon = imageView
                        .getResources().getDrawable(R.mipmap.toolbox);
                break;
            case 1:
                myIcon = imageView.getResources()
                        .getDrawable(R.mipmap.circle);
                break;
            case 2 :
                myIcon = imageView.getResources()
                        .getDrawable(R.mipmap.discovery);
                break;
            case 3:
                myIcon = imageView.getResources().getDrawable(R.mipmap.me);
                break;
            default:
                myIcon = null;
                break;
        }
        return myIcon;
    }

    private void initTabHost() {

        // The layout must contain a FragmentTabHost with id android:id/tabhost and a container
        // R.id.realtabcontent, where the tab fragments are shown.
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Only this first tab is drawn as selected because the host starts on tab 0; after that,
        // the tab-change listener set in onCreate handles coloring.
        tabHost.addTab(tabHost.newTabSpec("Tools").setIndicator(
                getTabIndicator(tabHost.getContext(),
                        R.string.tab_tools_text, R.mipmap.toolbox,
                        true)), ToolsFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec("Circle").setIndicator(
                getTabIndicator(tabHost.getContext(),
                        R.string.tab_circle_text, R.mipmap.circle,
                        false)), CircleFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec("Discovery").setIndicator(
                getTabIndicator(tabHost.getContext(),
                        R.string.tab_discovery_text, R.mipmap.discovery,
                        false)), DiscoveryFragment.class, null);


        tabHost.addTab(tabHost.newTabSpec("Me").setIndicator(
                getTabIndicator(tabHost.getContext(),
                        R.string.tab_me_text, R.mipmap.me,
                        false)), MeFragment.class, null);

        // Removes the separators between the tab buttons.
        tabHost.getTabWidget().setDividerDrawable(null);
    }

    /**
     * 给Tab按钮设置图标和文字
     */
    private View getTabIndicator(Context context, int title, int icon, boolean ischecked) {
        // Inflated without a parent; the tab widget adopts it when the spec is added.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);

        ImageView tabImageView = (ImageView) view.findViewById(R.id.tab_imageView);
        Drawable drawable = getResources().getDrawable(icon);
        //按选中状态着色
        TextView tv = (TextView) view.findViewById(R.id.tab_textView);
        // Uses the same SRC_IN tint as updateTabColor, so a tab looks the same whether it is drawn
        // here or re-tinted later.
        if (ischecked) {
            tv.setTextColor(selectColor);
            drawable.setColorFilter(selectColor, PorterDuff.Mode.SRC_IN);
        } else {

            tv.setTextColor(unSelectColor);
            drawable.setColorFilter(unSelectColor, PorterDuff.Mode.SRC_IN);
        }
        tv.setText(title);
        tabImageView.setImageDrawable(drawable);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Refreshes the badge from the count held in MyApp, because the receiver is unregistered
        // and misses broadcasts while the activity is paused.
        if (MyApp.getmFavorCount() == 0) {
            badgeView.hide();
        } else {
            badgeView.setText(MyApp.getmFavorCount() + "");
            badgeView.show();
        }
        if (!isRegistReciver) {
            IntentFilter intentFilter = new IntentFilter();
            // The receiver filters on the same action string that the service intent below is
            // started with.
            intentFilter.addAction("im.xinsheng.getfavorcount");
            registerReceiver(favorCountReceiver, intentFilter);
            isRegistReciver = true;
        }
        // GetFavorsService is started only when a non-empty token is stored.
        if (!TextUtils.isEmpty(MyApp.getXinshengToken())) {
            Intent intent = new Intent(this, GetFavorsService.class);
            intent.setAction("im.xinsheng.getfavorcount");
            startService(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Keeps the receiver active only while the activity is in the foreground; clearing the
        // flag lets onResume register it again.
        if (isRegistReciver) {
            unregisterReceiver(favorCountReceiver);
            isRegistReciver = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Both volume keys change the music stream and show the system volume UI; returning
            // true consumes the event.
            case KeyEvent.KEYCODE_VOLUME_UP:
                // 调高声音
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                result = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // 调低声音
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                result = true;
                break;
            // The menu key is consumed and does nothing.
            case KeyEvent.KEYCODE_MENU:
                result = true;
                break;
            default:
                // Every other key, including back, keeps the default behavior.
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private void xunfeiDialog() {
        // Confirming creates the progress dialog and queues message 0 on mHandler instead of
        // installing inside the click callback; cancel only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("检测到您尚未安装语音组件，是否现在安装？（无需下载，安装完成后返回即可）").
                setPositiveButton(R.string.txt_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        installPd = new ProgressDialog(MainActivity.this);
                        installPd.setMessage("");
                        installPd.show();
                        mHandler.sendEmptyMessage(0);
                    }
                }).setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).create();
        dialog.show();
    }

    /**
     * Only the bundled asset is tried. It returns false, shows a toast and closes the progress dialog
     * when that install fails.
     */
    private boolean processInstall(Context context, String url, String assetsApk) {
        boolean result = true;

        // 从assets安装
        if (!ApkInstaller.installFromAssets(context, assetsApk)) {
            Toast.makeText(this, "安装失败", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessage(1);
            result = false;
        }

        return result;
    }

    /**
     * Created in a field initializer, so it is bound to the main thread's looper. Message 1 closes
     * the progress dialog and is sent once the install succeeds or fails.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 runs the install on the main thread. On success it sends message 1
                // itself; on failure processInstall has already sent 1, so either way the progress
                // dialog is dismissed once.
                case 0: {
                    // 安装语音组件，结束后关闭进度框
                    String url = SpeechUtility.getUtility(MainActivity.this).getComponentUrl();
                    String assetsApk = "SpeechService.apk";
                    boolean result = processInstall(MainActivity.this, url, assetsApk);
                    if (result) {
                        Message message = new Message();
                        message.what = 1;
                        mHandler.sendMessage(message);
                    }
                    break;
                }
                case 1:
                    // Guards against a dismiss request when no install progress dialog was
                    // created.
                    if (installPd != null) {
                        installPd.dismiss();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
