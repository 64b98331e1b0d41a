/*
 * Drives the person screens (PersonActivity, PersonFeedActivity and PersonInfoActivity) under
 * Robolectric against the shared in-process server, with a fresh user signed in before each test.
 * Every screen is built through start, which writes the signed-in id and token into MyApp and
 * passes userId, nickname and avatar extras. After that, runServices drains the main looper and
 * each IntentService the screen started, so server replies reach the views before anything is
 * asserted. The http helper sends requests straight to the server to set up state the screen then
 * meets. The other helpers press dialog buttons, click list rows and read the text of adapter
 * views.
 */
package im.xinsheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

import xinsheng.standin.StandInServer;

/** The person screens, each started by its intent, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PersonScreensTest {

    /**
     * Taken from StandInServer.shared() in signIn, so every test talks to the same server;
     * accounts stay apart because each login uses a new random UUID.
     */
    StandInServer server;
    /**
     * Result of server.login: index 0 is the user id and index 1 the token, as start and the http
     * DELETE headers use them.
     */
    String[] me;

    @Before
    public void signIn() throws Exception {
        server = StandInServer.shared();
        me = login();
        // MyApp keeps its profile in static state, so these four values are blanked before each
        // test; otherwise PersonInfoActivity would not open on four unset rows.
        MyApp.setGender("");
        MyApp.setAge(0);
        MyApp.setHearing("");
        MyApp.setLocation("");
    }

    @Test
    public void personPageShowsInfoReportsAndOpensFeeds() throws Exception {
        // A second account, so the person page shows someone other than the signed-in user and a
        // report has a target.
        String[] other = login();
        // PATCHes the other user's profile with that user's own token, so the values asserted
        // below can only come from the server, not from MyApp.
        http(new Request.Builder().url(XinShengConstants.SERVER + "/users/" + other[0]).patch(RequestBody.create(
                MediaType.parse("application/json"), "{\"xsToken\":\"" + other[1]
                        + "\",\"gender\":\"女\",\"age\":30,\"hearing\":\"70分贝\",\"location\":\"上海\"}")));
        // The title is the "小新" nickname extra that start always adds, not a server value.
        PersonActivity activity = start(PersonActivity.class, other[0]);
        assertEquals("小新", ((TextView) activity.findViewById(R.id.person_main_view_title)).getText());
        // Rows are checked in the order gender, age, hearing, location.
        assertRows(activity.findViewById(R.id.person_main_view_info_list_view), "女", "30", "70分贝", "上海");

        // Order matters: the first report succeeds, and a second report on the same user gets the
        // already-reported toast. A page for the unknown id "nobody" gets the failure toast.
        report(activity, "举报成功");
        report(activity, "你已经举报过此用户");
        report(start(PersonActivity.class, "nobody"), "举报失败");

        // The photo entry starts PersonFeedActivity and forwards this page's userId and nickname
        // extras.
        activity.findViewById(R.id.person_photo_enter).performClick();
        Intent feeds = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonFeedActivity.class.getName(), feeds.getComponent().getClassName());
        assertEquals(other[0], feeds.getStringExtra("userId"));
        assertEquals("小新", feeds.getStringExtra("nickname"));
    }

    @Test
    public void myFeedsPageLoadsMoreFavorsShowsPhotoAndDeletes() throws Exception {
        // Twelve feeds added oldest first, so the newest, "第11条", heads the list and the first
        // page of ten ends at "第2条".
        for (int i = 0; i < 12; i++) {
            server.addFeed(me[0], "第" + i + "条", new byte[]{1, 2, 3}, 80, 60);
        }
        PersonFeedActivity activity = start(PersonFeedActivity.class, me[0]);
        assertEquals(10, activity.feedAdapter.getCount());
        assertEquals("第11条", text(row(activity, 0), R.id.feed_text_view));
        ListAdapter list = activity.feedList.getAdapter();
        // The ListView's own adapter, unlike feedAdapter, counts the xlistview footer as its last
        // position; clicking the footer hint asks for the next page.
        list.getView(list.getCount() - 1, null, activity.feedList).findViewById(R.id.xlistview_footer_hint).performClick();
        runServices();
        // Ten plus the remaining two gives 12, with the oldest, "第0条", at index 11.
        assertEquals(12, activity.feedAdapter.getCount());
        assertEquals("第0条", text(row(activity, 11), R.id.feed_text_view));

        // Favoring the top feed goes through a service, so its count only reads 1 after
        // runServices.
        row(activity, 0).findViewById(R.id.feed_favor_button).performClick();
        runServices();
        assertEquals("1", text(row(activity, 0), R.id.feed_favor_count_text_view));

        // Tapping the image opens a photo dialog; a tap on the large image's parent view closes
        // it.
        row(activity, 0).findViewById(R.id.feed_image_view).performClick();
        Dialog photo = ShadowDialog.getLatestDialog();
        assertTrue(photo.isShowing());
        ((View) photo.findViewById(R.id.feed_large_image_view).getParent()).performClick();
        assertFalse(photo.isShowing());

        // Deleting row 0 ("第11条") moves "第10条" to the top. A refresh that reloads from the server
        // keeps it there, which proves the delete reached the server.
        press(deleteFirstRow(activity));
        assertEquals("第10条", text(row(activity, 0), R.id.feed_text_view));
        activity.onRefresh();
        runServices();
        assertEquals("第10条", text(row(activity, 0), R.id.feed_text_view));
    }

    @Test
    public void othersFeedsShowEmptyViewAndCannotBeDeleted() throws Exception {
        String[] other = login();
        // This user has no feeds yet, so the empty view shows; a screen built after addFeed hides
        // it.
        PersonFeedActivity empty = start(PersonFeedActivity.class, other[0]);
        assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
        server.addFeed(other[0], "他的", new byte[]{1}, 10, 10);
        PersonFeedActivity activity = start(PersonFeedActivity.class, other[0]);
        assertEquals(View.GONE, activity.emptyView.getVisibility());
        // Rows of another user's feeds take no long click, so no delete confirmation can open.
        assertFalse(row(activity, 0).isLongClickable());
    }

    @Test
    public void deletingAFeedAlreadyGoneShowsTheDeletedDialog() throws Exception {
        // The feed is deleted over http before the screen's own delete runs, so the screen finds
        // it already gone. deleteFirstRow still expects the same "已删除" dialog, and the list ends
        // empty.
        String feedId = server.addFeed(me[0], "旧的", new byte[]{1}, 10, 10);
        PersonFeedActivity activity = start(PersonFeedActivity.class, me[0]);
        http(new Request.Builder().url(XinShengConstants.FEEDS_URL + "/" + feedId)
                .header("xsId", me[0]).header("xsToken", me[1]).delete());
        press(deleteFirstRow(activity));
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    }

    @Test
    public void myInfoLoadsEditsAndSaves() throws Exception {
        // A null userId, because the info screen always edits the signed-in user.
        PersonInfoActivity activity = start(PersonInfoActivity.class, null);
        ListView list = activity.findViewById(R.id.person_info_list_view);
        assertRows(list, "未设置", "未设置", "未设置", "未设置");

        // Gender dialog item 1 becomes "女"; the age dialog takes typed text; hearing item 1
        // becomes "70分贝".
        click(list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(list, 1);
        AlertDialog age = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) age.findViewById(R.id.edit_txt)).setText("30");
        press(age);
        click(list, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The last known GPS location is set before row 3 is clicked, and the looper is idled
        // after it. The row then shows latitude and longitude joined by a comma, here
        // "31.5,121.25".
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.5);
        location.setLongitude(121.25);
        shadowOf(activity.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        click(list, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertRows(list, "女", "30", "70分贝", "31.5,121.25");

        // Saving posts through a service. A fresh PersonActivity for the signed-in user then shows
        // the saved values, read back from the server.
        activity.findViewById(R.id.person_info_setting_save).performClick();
        runServices();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertRows(start(PersonActivity.class, me[0]).findViewById(R.id.person_main_view_info_list_view),
                "女", "30", "70分贝", "31.5,121.25");
    }

    @Test
    public void myInfoKeepsStoredValuesButAlwaysTakesAge() throws Exception {
        // Stored gender and hearing show on open, but the age row reads "未设置" even though
        // setAge(30) was called.
        MyApp.setGender("女");
        MyApp.setAge(30);
        MyApp.setHearing("90分贝以上");
        PersonInfoActivity activity = start(PersonInfoActivity.class, null);
        ListView list = activity.findViewById(R.id.person_info_list_view);
        assertRows(list, "女", "未设置", "90分贝以上", "未设置");

        // The hearing dialog preselects the stored choice: "90分贝以上" is position 4, and with
        // hearing cleared the check moves to position 5.
        click(list, 2);
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        MyApp.setHearing("");
        click(list, 2);
        assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());

        MyApp.setAge(30);
        click(list, 1);
        AlertDialog age = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = age.findViewById(R.id.edit_txt);
        assertEquals("30", edit.getText().toString());
        edit.setText("");
        press(age);
        assertEquals(0, MyApp.getAge());
        assertRows(list, "女", "未设置", "未设置", "未设置");
    }

    /**
     * Each call makes a new account keyed by a random UUID.
     */
    String[] login() {
        return server.login(UUID.randomUUID().toString());
    }

    <T extends android.app.Activity> T start(Class<T> screen, String userId) throws Exception {
        // Credentials are set on every start because MyApp's static state is what the screens read
        // for the signed-in user.
        MyApp.setmXinShengId(me[0]);
        MyApp.setmXinshengToken(me[1]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("userId", userId).putExtra("nickname", "小新").putExtra("avatar", "");
        // setup() takes the activity through create, start and resume before it is returned.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Finishes the services the screen started while opening, so its first load is on screen
        // when start returns.
        runServices();
        return activity;
    }

    /**
     * Robolectric only records started services, so this loop builds each recorded IntentService
     * and starts it. It then idles the service's mServiceLooper so onHandleIntent runs, and idles
     * the main looper for the posted results. The loop repeats because a result can start another
     * service.
     */
    static void runServices() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            IntentService service = (IntentService) Robolectric.buildService(Class.forName(
                    intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1).get();
            shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void report(PersonActivity activity, String result) throws Exception {
        activity.findViewById(R.id.person_report_button).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog());
        runServices();
        assertEquals(result, ShadowToast.getTextOfLatestToast());
    }

    static AlertDialog deleteFirstRow(PersonFeedActivity activity) throws Exception {
        row(activity, 0).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除这条动态吗？", shadowOf(confirm).getMessage());
        press(confirm);
        // The reply to the delete is awaited by polling: up to 500 tries of 10 ms, about 5
        // seconds, until a newer dialog replaces the confirmation.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == confirm; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog deleted = ShadowAlertDialog.getLatestAlertDialog();
        // Both delete paths, a fresh delete and one on a feed already gone, end on this same
        // message.
        assertEquals("这条动态已删除", shadowOf(deleted).getMessage());
        return deleted;
    }

    /**
     * Idling after the click runs whatever the button's handler posted to the main thread.
     */
    static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads android.R.id.text2 of each freshly built row and checks only the first values.length
     * rows.
     */
    static void assertRows(View list, String... values) {
        ListAdapter adapter = ((ListView) list).getAdapter();
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], text(adapter.getView(i, null, (ListView) list), android.R.id.text2));
        }
    }

    static void click(ListView list, int position) {
        // The row view is built from the adapter; the position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Builds a new view from feedAdapter on each call, so it reflects current data and carries the
     * listeners getView sets.
     */
    static View row(PersonFeedActivity activity, int i) {
        return activity.feedAdapter.getView(i, null, activity.feedList);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Synchronous call; the response is neither checked nor closed.
     */
    static void http(Request.Builder request) throws Exception {
        new OkHttpClient().newCall(request.build()).execute();
    }
}
