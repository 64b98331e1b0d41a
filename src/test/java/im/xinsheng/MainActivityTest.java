/*
 * Robolectric tests of the main screen launched as Android launches it: tab labels and tint,
 * recycled grid cells and list rows, the favor badge driven by a broadcast, volume keys, the
 * first-launch guide, the speech component install prompt and its failure, and an opened push
 * notification. Three tests call notFirstLaunchWithSpeech so neither the guide nor the install
 * prompt appears; the guide and install tests each leave out the half they examine. The main
 * looper is idled after launches, clicks and broadcasts so posted work runs before the assertions.
 */
package im.xinsheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected tab label colors for the current tab and for the others.
     */
    private static final int SELECTED = Color.rgb(234, 118, 118);
    private static final int UNSELECTED = Color.rgb(170, 170, 170);

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TestMyApp);
    }

    /** The launcher activity, started with the intent Android uses. */
    private MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("im.xinsheng");
        // Checks the manifest launcher is MainActivity before building it, so a changed launcher
        // fails here rather than later.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void notFirstLaunchWithSpeech() {
        // commit() writes synchronously, so the flag is stored before the activity is launched.
        MyApp.getSharedPrefs().edit().putBoolean("is_first_launch", false).commit();
        PackageInfo speech = new PackageInfo();
        // Registering this package name with the shadow package manager makes the speech component
        // look installed.
        speech.packageName = "com.iflytek.speechcloud";
        shadowOf(app.getPackageManager()).installPackage(speech);
    }

    private static TextView tabText(MainActivity activity, int i) {
        return (TextView) activity.tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_textView);
    }

    private static BadgeView badge(MainActivity activity) {
        ViewGroup container = (ViewGroup) activity.tabHost.getParent();
        return (BadgeView) container.getChildAt(1);
    }

    @Test
    public void startShowsFourTabsAndTintsTheSelectedOne() {
        notFirstLaunchWithSpeech();
        MainActivity activity = launch();

        TabWidget tabs = activity.tabHost.getTabWidget();
        assertEquals(4, tabs.getTabCount());
        String[] labels = {"工具", "圈子", "发现", "我"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], tabText(activity, i).getText().toString());
        }
        assertEquals(SELECTED, tabText(activity, 0).getCurrentTextColor());
        assertEquals(UNSELECTED, tabText(activity, 2).getCurrentTextColor());

        // 回收的格子和行显示新位置的内容
        GridView grid = (GridView) activity.findViewById(R.id.tools_grid_view);
        // getChildAt(0) is the cell built for position 0; passing it as convertView for position 3
        // checks that the fourth label replaces the first.
        View cell = grid.getAdapter().getView(3, grid.getChildAt(0), grid);
        assertEquals("写字板", ((TextView) cell.findViewById(R.id.tool_textView)).getText().toString());

        activity.tabHost.setCurrentTab(2);
        assertEquals(UNSELECTED, tabText(activity, 0).getCurrentTextColor());
        assertEquals(SELECTED, tabText(activity, 2).getCurrentTextColor());
        // Moving to tab 2 must not have raised any alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.tabHost.setCurrentTab(3);
        // Idled after switching to tab 3 so pending work finishes before the list's first child is
        // reused.
        shadowOf(Looper.getMainLooper()).idle();
        ListView me = (ListView) activity.findViewById(R.id.me_list_view);
        // Row 0 reused for position 1 must show 设置, the second label.
        View row = me.getAdapter().getView(1, me.getChildAt(0), me);
        assertEquals("设置", ((TextView) row.findViewById(R.id.discovery_list_item_text)).getText().toString());
    }

    @Test
    public void favorBadgeShowsTheCountAndHidesAtZero() {
        notFirstLaunchWithSpeech();
        MainActivity activity = launch();
        assertEquals(View.GONE, badge(activity).getVisibility());

        MyApp.setmFavorCount(3);
        // The count is set in MyApp first, then this broadcast with state 1 is sent and the looper
        // idled so any receiver has run before the badge is read.
        app.sendBroadcast(new Intent("im.xinsheng.getfavorcount").putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge(activity).getVisibility());
        assertEquals("3", badge(activity).getText().toString());
        // 角标落在圈子标签上
        Rect badgeRect = new Rect();
        Rect circleTab = new Rect();
        badge(activity).getGlobalVisibleRect(badgeRect);
        activity.tabHost.getTabWidget().getChildTabViewAt(1).getGlobalVisibleRect(circleTab);
        // Global rectangles are compared so the check holds across the layouts between badge and
        // tab; both rectangles print on failure.
        assertTrue(badgeRect + " " + circleTab, Rect.intersects(badgeRect, circleTab));
        // 标签栏在屏幕底部
        assertEquals(activity.getWindow().getDecorView().getHeight(), circleTab.bottom);

        MyApp.setmFavorCount(0);
        app.sendBroadcast(new Intent("im.xinsheng.getfavorcount").putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge(activity).getVisibility());
    }

    @Test
    public void volumeKeysAdjustTheMusicStream() {
        notFirstLaunchWithSpeech();
        MainActivity activity = launch();
        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Starting at 5, one up press should give 6 and two down presses 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // onKeyDown must consume volume up by returning true; the down presses' return values go
        // unchecked.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void firstLaunchShowsTheGuideUntilItsBlankLastPage() {
        PackageInfo speech = new PackageInfo();
        speech.packageName = "com.iflytek.speechcloud";
        // Only the speech package is registered and is_first_launch is left unset, so this launch
        // is expected to start the guide.
        shadowOf(app.getPackageManager()).installPackage(speech);
        MainActivity activity = launch();
        // MainActivity starts the guide, so it is taken from the started-activity queue and then
        // built from that same intent.
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        ActivityController<GuideActivity> guideController = Robolectric.buildActivity(GuideActivity.class, guide).setup();
        GuideActivity guideActivity = guideController.get();
        ViewPager pager = (ViewPager) guideActivity.findViewById(R.id.guide_pager);
        // Five pages; position 4, the last, is the one expected to finish the guide below.
        assertEquals(5, pager.getAdapter().getCount());
        // 旋转后重建的引导页仍显示图片
        pager.setCurrentItem(1);
        // recreate() destroys and rebuilds the activity as a configuration change does, so the
        // pager position and page 1's fragment are checked after state restore.
        guideActivity = guideController.recreate().get();
        pager = (ViewPager) guideActivity.findViewById(R.id.guide_pager);
        assertEquals(1, pager.getCurrentItem());
        // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>, so
        // this finds page 1's fragment.
        ImageView page = (ImageView) guideActivity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.guide_pager + ":1").getView().findViewById(R.id.guide_image);
        assertEquals(R.mipmap.tutorial2, shadowOf(page.getDrawable()).getCreatedFromResId());
        pager.setCurrentItem(3);
        // Selecting 3 leaves the guide open; selecting 4, the blank page, must finish it.
        assertFalse(guideActivity.isFinishing());
        pager.setCurrentItem(4);
        assertTrue(guideActivity.isFinishing());

        // 第二次启动不再显示引导页
        MainActivity second = launch();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void missingSpeechComponentIsInstalledFromAssets() {
        // The guide is ruled out but no speech package is registered, so the install prompt is
        // expected instead.
        MyApp.getSharedPrefs().edit().putBoolean("is_first_launch", false).commit();
        MainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("尚未安装语音组件"));

        // Clicking the positive button and idling lets the install flow run before the started
        // intent is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's path must be a real non-empty file, so the asset copy finished before the
        // installer was asked, and no toast may appear.
        assertTrue(new File(install.getData().getPath()).length() > 0);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedInstallSaysSo() {
        MyApp.getSharedPrefs().edit().putBoolean("is_first_launch", false).commit();
        // 目标位置被占用，复制失败
        new File(Environment.getExternalStorageDirectory(), "SpeechService.apk").mkdirs();
        // A directory at the target name makes opening a FileOutputStream there throw, which must
        // end in the failure toast and no started activity.
        MainActivity activity = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anOpenedNotificationOpensTheMainScreen() {
        // No activity is launched here; the broadcast alone must start MainActivity.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra("msg", "新消息");
        app.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        // The start is read from the application's shadow, since no activity was built in this
        // test.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("新消息", started.getStringExtra("msg"));
        assertEquals("JPUSH", started.getStringExtra("KEY"));
    }
}
