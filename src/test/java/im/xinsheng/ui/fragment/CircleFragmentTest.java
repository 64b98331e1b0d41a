/*
 * Drives MainActivity's circle tab end to end against the StandInServer. It covers login, pull to
 * refresh and load more, posting a photo from camera or gallery, favoring from a row, the favor
 * badge and list, and how the fragment reacts to each state a broadcast carries. Robolectric does
 * not run started services by itself, so services() builds and runs each one. until() repeats that
 * with main-looper idling and short sleeps until a condition holds. Rows are read by building them
 * from the list adapter, offset past the pull header.
 */
package im.xinsheng.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import im.xinsheng.CircleFavorActivity;
import im.xinsheng.CircleMessageActivity;
import im.xinsheng.MainActivity;
import im.xinsheng.MyApp;
import im.xinsheng.R;
import im.xinsheng.RealTabHostShadow;
import im.xinsheng.SendFeedActivity;
import im.xinsheng.utils.Utils;
import xinsheng.standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTabHostShadow.class)
public class CircleFragmentTest {

    private Application app;
    private StandInServer server;
    private MainActivity main;
    /**
     * Kept from the last open() so a test can pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.shared();
        server.reset();
        // Sets is_first_launch to false before any activity is built; commit writes it at once.
        MyApp.getSharedPrefs().edit().putBoolean("is_first_launch", false).commit();
        // Registers an installed package under the speech package name, so code that checks for it
        // finds it.
        PackageInfo speech = new PackageInfo();
        speech.packageName = "com.iflytek.speechcloud";
        shadowOf(app.getPackageManager()).installPackage(speech);
    }

    // 启动应用，打开圈子
    private MainActivity open() {
        // Starts from the package's launch intent, the same one the launcher uses.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("im.xinsheng");
        // setup runs the activity through create, start, resume and visible. Then the tab at index
        // 1 is clicked and the looper idled, so the circle tab is on screen.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        main = controller.get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1)
                .performClick();
        idle();
        return main;
    }

    /**
     * Logs openId in at the server and stores its id and token in MyApp, as a finished login
     * would.
     */
    private String[] signedIn(String openId) {
        String[] me = server.login(openId);
        MyApp.setmXinShengId(me[0]);
        MyApp.setmXinshengToken(me[1]);
        return me;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 代替 Android 运行应用启动的服务
    private void services() throws Exception {
        Intent intent;
        // getNextStartedService removes each intent it returns. The loop therefore ends once every
        // started service has been handled, including services started while others ran.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The service class comes from the intent's component. After startCommand, its
            // mServiceLooper is idled to run the work, and then the main looper to deliver what
            // the work posted.
            Object service = Robolectric.buildService(Class.forName(intent.getComponent()
                    .getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1).get();
            shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
            idle();
        }
    }

    private void until(BooleanSupplier done) throws Exception {
        // Allows up to 500 rounds of 10 ms, about five seconds, giving work on other threads time
        // to finish. The final assertTrue fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            services();
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private ListView list() {
        return (ListView) view(R.id.list_view);
    }

    // 列表的第 n 行（不含下拉头部）
    private View row(int n) {
        // Adapter item 0 is the pull header, so row n is item n + 1 and row -1 is the header
        // itself.
        return list().getAdapter().getView(n + 1, null, list());
    }

    private String rowText(int n, int id) {
        return ((TextView) row(n).findViewById(id)).getText().toString();
    }

    private int rows() {
        // Subtracts 2 for the header before and the footer after the feed rows.
        return list().getAdapter().getCount() - 2;
    }

    // 在列表顶部下拉后松开
    private void pull() {
        // One fixed time serves every event; only the y coordinates matter.
        long t = 0;
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // 行接住按下，列表从第一次移动起接过手势
        for (int y : new int[]{50, 100, 400}) {
            list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        // The release at y 400 is 390 pixels below the press, which is far enough to trigger a
        // refresh, as the header reading "refreshing…" afterwards shows.
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    private String header() {
        return rowText(-1, R.id.xlistview_header_hint);
    }

    // 列表顶上下拉头部在屏幕上的高度
    private int headerHeight() {
        idle();
        // Child 0 on screen is the header; the looper is idled first so its layout has been
        // applied.
        return list().getChildAt(0).getHeight();
    }

    private View footer() {
        // The footer is the adapter item right after the last feed row.
        return row(rows()).findViewById(R.id.xlistview_footer_hint);
    }

    /**
     * Depth-first search for the first TextView whose text equals text; returns null when none
     * matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        View found = null;
        // The loop stops at the first child subtree that contains a match.
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    // 发照片：底部菜单的一项，返回它启动的 intent
    private Intent choose(String item) {
        view(R.id.circle_send_photo_button).performClick();
        // The latest dialog is the bottom menu, and its item is found by its label.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    // 在发动态界面写下文字并发送
    private void sendFeed(String words) {
        // Takes the SendFeedActivity the circle tab started, fills in the text and taps send. It
        // then hands that activity's result back to main as if the activity had finished.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SendFeedActivity.class.getName(), intent.getComponent().getClassName());
        Activity send = Robolectric.buildActivity(SendFeedActivity.class, intent).setup().get();
        ((EditText) send.findViewById(R.id.circle_send_photo_text)).setText(words);
        send.findViewById(R.id.circle_complete_send_photo_button).performClick();
        shadowOf(main).receiveResult(intent, shadowOf(send).getResultCode(),
                shadowOf(send).getResultIntent());
    }

    private void heart(int n, int heart, String count) {
        // getCreatedFromResId tells which heart drawable the background was built from.
        assertEquals(heart, shadowOf(row(n).findViewById(R.id.feed_favor_image_view)
                .getBackground()).getCreatedFromResId());
        assertEquals(count, rowText(n, R.id.feed_favor_count_text_view));
    }

    @Test
    public void loginWithQqShowsFeeds() throws Exception {
        String[] other = server.login("other");
        server.addFeed(other[0], "大家好", new byte[]{1}, 800, 600);
        open();
        // Nobody is signed in yet, so the login layout shows.
        assertEquals(View.VISIBLE, view(R.id.circle_login_layout).getVisibility());
        view(R.id.circle_login_button).performClick();
        // The login button ends in a feed load, and the nickname is the prefix the server gives
        // followed by the user id.
        until(() -> rows() == 1);
        assertEquals(View.VISIBLE, view(R.id.circle_feed_layout).getVisibility());
        assertEquals("QQ用户" + other[0], rowText(0, R.id.feed_nick_name_view));
        assertEquals("大家好", rowText(0, R.id.feed_text_view));
        assertFalse(MyApp.getXinshengToken().isEmpty());
        // 下次启动直接显示列表
        open();
        // A second open, with the token still in MyApp, shows the feed layout at once without
        // pressing login.
        assertEquals(View.VISIBLE, view(R.id.circle_feed_layout).getVisibility());
        until(() -> rows() == 1);
    }

    @Test
    public void refreshLoadMoreByDateAndExpiredToken() throws Exception {
        String[] other = server.login("other");
        // Twelve feeds: ten fill the first page and two are left for load more.
        for (int i = 1; i <= 12; i++) {
            server.addFeed(other[0], "第" + i + "张", new byte[]{1}, 800, 600);
        }
        signedIn("me");
        open();
        pull();
        // While refreshing, the header reads "refreshing…" and stands 60 dp high. Once the load
        // finishes, it reads "pull to refresh" and has height 0.
        assertEquals("正在刷新…", header());
        assertEquals(Utils.dpToPx(60, main), headerHeight());
        until(() -> rows() == 10);
        assertEquals("下拉刷新", header());
        assertEquals(0, headerHeight());
        assertEquals("第12张", rowText(0, R.id.feed_text_view));
        // Clicking the footer loads the older page and appends the two oldest feeds after the ten.
        footer().performClick();
        until(() -> rows() == 12);
        // Rows run newest first, so row 9 holds feed 3 and row 11 holds feed 1.
        assertEquals("第3张", rowText(9, R.id.feed_text_view));
        assertEquals("第1张", rowText(11, R.id.feed_text_view));
        // 令牌过期：在别处重新登录
        server.login("me");
        // Logging me in again at the server makes the token in MyApp stale, so the next refresh
        // ends in the login-expired dialog.
        pull();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录已过期，请重新登录", shadowOf(dialog).getMessage());
        // Confirming the dialog clears the token in MyApp and brings the login layout back.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.circle_login_layout).getVisibility());
        assertEquals("", MyApp.getXinshengToken());
    }

    @Test
    public void postPhotoFromCamera() throws Exception {
        signedIn("me");
        open();
        Intent camera = choose("拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names its output file in EXTRA_OUTPUT, and that file sits inside a
        // DCIM folder.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals("DCIM", photo.getParentFile().getName());
        // 相机的部分：照片存到指定的文件
        photo.getParentFile().mkdirs();
        // A 2000 by 1500 JPEG is written where the camera would have saved it. RESULT_OK is then
        // delivered with no data, since the file path is already known.
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        sendFeed("今天的照片");
        // While the photo is being sent, the button is disabled and shows the sending label with a
        // percentage.
        assertFalse(view(R.id.circle_send_photo_button).isEnabled());
        until(() -> text(R.id.circle_send_photo_button).matches("发送中\\d+%"));
        until(() -> rows() == 1);
        assertEquals("今天的照片", rowText(0, R.id.feed_text_view));
        assertEquals("发照片", text(R.id.circle_send_photo_button));
        assertTrue(view(R.id.circle_send_photo_button).isEnabled());
    }

    @Test
    public void postFromGalleryWithoutNetworkWithABadTokenAndWithServerDown() throws Exception {
        signedIn("me");
        open();
        File photo = new File(app.getCacheDir(), "gallery.jpg");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Keeps the connected network info so it can be restored after the offline case.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager)
                app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo connected = ((ConnectivityManager) app.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, the send stops at once with a toast and the button is enabled
        // again.
        network.setActiveNetworkInfo(null);
        shadowOf(main).receiveResult(choose("从相册选择"), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        sendFeed("没有网");
        assertEquals("没有网络，无法发送", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.circle_send_photo_button).isEnabled());
        network.setActiveNetworkInfo(connected);
        // 七牛不收的上传令牌
        shadowOf(main).receiveResult(choose("从相册选择"), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        sendFeed("令牌不对");
        // Clears the queued token request, so the test answers it itself with a broadcast carrying
        // state 1 and an upToken that the upload rejects, as the failure toast shows.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("im.xinsheng.getqiniutoken").putExtra("state", 1)
                .putExtra("qiniuToken", "{\"upToken\":\"standin:bad:bad\"}"));
        until(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        failed("发送失败");
        shadowOf(main).receiveResult(choose("从相册选择"), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        sendFeed("服务器停了");
        // Runs the services queued so far while the server is still up, then stops it so the rest
        // of the send fails with the network toast.
        services();
        server.stop();
        try {
            until(() -> "网络不给力，发送失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("发照片", text(R.id.circle_send_photo_button));
            assertTrue(view(R.id.circle_send_photo_button).isEnabled());
        } finally {
            server.start();
        }
    }

    @Test
    public void favorAndUnfavorFromRow() throws Exception {
        String[] other = server.login("other");
        server.addFeed(other[0], "猫", new byte[]{1}, 800, 600);
        signedIn("me");
        open();
        pull();
        until(() -> rows() == 1);
        // The row starts with the gray heart and a count of 0.
        heart(0, R.mipmap.heart_gray, "0");
        // 点缩略图看大图
        row(0).findViewById(R.id.feed_image_view).performClick();
        // Tapping the thumbnail opens a dialog holding the large image; tapping its content view
        // dismisses it.
        Dialog photo = ShadowDialog.getLatestDialog();
        assertNotNull(photo.findViewById(R.id.feed_large_image_view));
        // 点大图关掉
        ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(shadowOf(photo).hasBeenDismissed());
        row(0).findViewById(R.id.feed_favor_button).performClick();
        // Favoring sets the count to 1 and turns the heart red. Because a pull refresh afterwards
        // keeps them, the server stored the favor too.
        until(() -> rowText(0, R.id.feed_favor_count_text_view).equals("1"));
        heart(0, R.mipmap.heart_red, "1");
        // 服务器上也记下了
        pull();
        until(() -> header().equals("下拉刷新"));
        heart(0, R.mipmap.heart_red, "1");
        row(0).findViewById(R.id.feed_favor_button).performClick();
        until(() -> rowText(0, R.id.feed_favor_count_text_view).equals("0"));
        heart(0, R.mipmap.heart_gray, "0");
        pull();
        until(() -> header().equals("下拉刷新"));
        heart(0, R.mipmap.heart_gray, "0");
    }

    @Test
    public void favorBadgeAndWhoFavoredMyPhotos() throws Exception {
        String[] me = signedIn("me");
        String[] other = server.login("other");
        server.addFavor(other[0], server.addFeed(me[0], "我的", new byte[]{1}, 800, 600));
        open();
        // The badge is the second child of the message button's parent, and tabBadge is the second
        // child of the tab host's parent.
        TextView badge = (TextView) ((ViewGroup) view(R.id.circle_message_button).getParent())
                .getChildAt(1);
        TextView tabBadge = (TextView) ((ViewGroup) main.findViewById(android.R.id.tabhost)
                .getParent()).getChildAt(1);
        until(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals("1", tabBadge.getText().toString());
        // 暂停后恢复（没有停止）仍跟着喜爱数
        controller.pause().resume();
        MyApp.setmFavorCount(2);
        broadcast("im.xinsheng.getfavorcount", 1);
        assertEquals("2", badge.getText().toString());
        // Resets the count to 1 before opening messages, whose first menu row shows it.
        MyApp.setmFavorCount(1);
        view(R.id.circle_message_button).performClick();
        Activity message = Robolectric.buildActivity(CircleMessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView menu = (ListView) message.findViewById(R.id.feed_message_menue_list_view);
        View favorsRow = menu.getAdapter().getView(0, null, menu);
        // The first menu row contains a visible TextView reading 1.
        assertEquals(View.VISIBLE, find(favorsRow, "1").getVisibility());
        shadowOf(menu).performItemClick(0);
        Activity favors = Robolectric.buildActivity(CircleFavorActivity.class,
                shadowOf(message).getNextStartedActivity()).setup().get();
        ListView list = (ListView) favors.findViewById(R.id.circle_favor_list_view);
        // Three items: the header, the one favor and the footer.
        until(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("QQ用户" + other[0], ((TextView) row.findViewById(R.id.favor_user_name)).getText().toString());
        assertEquals("刚刚喜欢了你的照片", ((TextView) row.findViewById(R.id.favor_date)).getText().toString());
        // Opening the favor list has reset the count to 0.
        assertEquals(0, MyApp.getmFavorCount());
        View more = list.getAdapter().getView(2, null, list).findViewById(R.id.xlistview_footer_hint);
        more.performClick();
        assertEquals("正在加载…", ((TextView) more).getText().toString());
        // Load more shows "loading…" first. With nothing older on the server, it returns to "see
        // more" and the list still has 3 items.
        until(() -> "查看更多".equals(((TextView) more).getText().toString()));
        assertEquals(3, list.getAdapter().getCount());
    }

    /**
     * Sends a broadcast carrying only a state extra, then idles the main looper so the fragment's
     * receiver has run before the asserts.
     */
    private void broadcast(String action, int state) {
        app.sendBroadcast(new Intent(action).putExtra("state", state));
        idle();
    }

    /**
     * Puts the send button into its sending state so a later broadcast can be checked for
     * restoring it.
     */
    private void sending() {
        ((TextView) view(R.id.circle_send_photo_button)).setText("发送中");
        view(R.id.circle_send_photo_button).setEnabled(false);
    }

    /**
     * Checks the latest toast and that the send button reads its normal label again and is
     * enabled.
     */
    private void failed(String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals("发照片", text(R.id.circle_send_photo_button));
        assertTrue(view(R.id.circle_send_photo_button).isEnabled());
    }

    @Test
    public void receiverStatesPerAction() throws Exception {
        open();
        // 1：动态到了就显示列表；发布成功后恢复按钮并刷新
        broadcast("im.xinsheng.getfeeds", 1);
        // After a getfeeds broadcast with state 1, the feed layout shows even though this test
        // never logged in.
        assertEquals(View.VISIBLE, view(R.id.circle_feed_layout).getVisibility());
        sending();
        broadcast("im.xinsheng.postfeed", 1);
        assertEquals("发照片", text(R.id.circle_send_photo_button));
        // A postfeed success also starts a getfeeds service, which triggers the refresh.
        assertEquals("im.xinsheng.getfeeds", shadowOf(app).getNextStartedService().getAction());
        // 3、4：刷新失败收起转圈
        for (int state : new int[]{3, 4}) {
            // For states 3 and 4 alike, a failed refresh closes the header back to "pull to
            // refresh".
            pull();
            broadcast("im.xinsheng.getfeeds", state);
            assertEquals("下拉刷新", header());
        }
        // 3、4：发布或取令牌失败
        sending();
        broadcast("im.xinsheng.postfeed", 3);
        failed("网络不给力，发送失败");
        sending();
        broadcast("im.xinsheng.postfeed", 4);
        failed("发送失败");
        sending();
        broadcast("im.xinsheng.getqiniutoken", 3);
        failed("网络不给力，发送失败");
        sending();
        broadcast("im.xinsheng.getqiniutoken", 4);
        failed("发送失败");
        // 2：任何一种都是令牌过期，取消后收起转圈
        for (String action : new String[]{"im.xinsheng.getfeeds", "im.xinsheng.postfeed",
                "im.xinsheng.getqiniutoken"}) {
            // For each of the three actions, state 2 shows the login-expired dialog and Cancel
            // closes the spinner. ShadowAlertDialog.reset clears the dialog so the next round
            // reads a new one.
            pull();
            broadcast(action, 2);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("登录已过期，请重新登录", shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals("下拉刷新", header());
            ShadowAlertDialog.reset();
        }
        // 登录失败（2 网络、4 出错）回到登录按钮
        broadcast("im.xinsheng.getuserinfo", 2);
        // For getuserinfo, state 2 gives the network toast and state 4 the login-failed toast;
        // both show the login layout again.
        assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.circle_login_layout).getVisibility());
        // getfeeds with state 1 brings back the feed layout first, so the second failure can be
        // seen switching back to login.
        broadcast("im.xinsheng.getfeeds", 1);
        broadcast("im.xinsheng.getuserinfo", 4);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.circle_login_layout).getVisibility());
    }
}
