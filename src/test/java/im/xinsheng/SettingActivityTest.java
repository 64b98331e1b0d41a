/*
 * Reaches SettingActivity the way a user does, through TabRow: app launch, tab 3, then row 1 of
 * the me list. RealTabHostShadow makes the tab indicators real children of the TabWidget, so they
 * can be clicked. The tests pick the voice gender, open the three web pages, edit the greeting and
 * read it back from a fresh BasicTalkActivity, log out, and meet the prompts shown when the voice
 * package is missing. The click helper taps a view, idles the main looper and returns the latest
 * AlertDialog.
 */
package im.xinsheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.speech.SpeechSynthesizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import im.xinsheng.utils.VoiceParam;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTabHostShadow.class)
public class SettingActivityTest {

    /**
     * Set only by openSettings, which every test calls before click or editGreeting use it.
     */
    private SettingActivity setting;

    /**
     * Returns the latest AlertDialog even if this click opened none, so an earlier dialog can come
     * back.
     */
    private AlertDialog click(int id) {
        setting.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void openSettings() throws Exception {
        // Tab index 3, row 1 of me_list_view starts SettingActivity; TabRow.next builds whatever
        // activity the intent resolves to.
        TabRow.open(3, R.id.me_list_view, 1);
        setting = (SettingActivity) TabRow.next();
    }

    private void editGreeting(String greeting) {
        AlertDialog edit = click(R.id.setting_basic_default_hello_lay);
        ((EditText) edit.findViewById(R.id.edit_txt)).setText(greeting);
        confirm(edit);
    }

    private static String basicTalkGreeting() {
        // A newly built BasicTalkActivity reads the greeting during setup, so this shows the
        // setting outlives the settings screen.
        return text(Robolectric.buildActivity(BasicTalkActivity.class).setup().get(), R.id.tv_my_words);
    }

    @Test
    public void meSettingsVoiceGreetingAndPages() throws Exception {
        openSettings();
        // With MyApp's state reset by TestMyApp, the voice gender starts as "女"; choosing item 0
        // of the two-item dialog switches it to "男".
        assertEquals("女", text(setting, R.id.setting_basic_gender_val));
        AlertDialog voices = click(R.id.setting_basic_voice_gender_lay);
        assertEquals("[男, 女]", Arrays.toString(shadowOf(voices).getItems()));
        shadowOf(voices).clickOnItem(0);
        assertEquals("男", text(setting, R.id.setting_basic_gender_val));
        // what every talk screen sets before it speaks
        assertEquals("xiaofeng", VoiceParam.setTtsParam(new SpeechSynthesizer(setting, (m, c) -> { }))
                .getParameter("voice_name"));

        // Each row opens a web page. The check joins the page title with the URL's last path
        // segment minus ".html", so a URL ending in "/about.html" yields "about".
        int[] rows = {R.id.setting_others_about_us, R.id.setting_voice_recognize_xunfei, R.id.setting_others_feedback};
        String[] pages = {"关于我们 about", "讯飞语音 xunfei", "意见反馈 feedback"};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            Activity page = TabRow.next();
            String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals(pages[i], text(page, R.id.webview_title) + " " + url.replaceAll(".*/|\\.html", ""));
        }

        // The edited greeting appears both in the settings row and on a fresh talk screen.
        editGreeting("请看着我说话");
        assertEquals("请看着我说话", text(setting, R.id.setting_basic_hello_val));
        assertEquals("请看着我说话", basicTalkGreeting());
    }

    @Test
    public void logoutRowShowsWithTokenAndLogoutClearsTheAccount() throws Exception {
        // Account fields are filled first so the logout row shows and the clearing can be
        // observed.
        MyApp.setmXinshengToken("token");
        MyApp.setmXinShengId("id");
        MyApp.setmFavorCount(3);
        MyApp.setmFeedLastTime(new Date());
        MyApp.setmFavorLastTime(new Date());
        openSettings();
        View row = setting.findViewById(R.id.setting_logout_layout);
        assertEquals(View.VISIBLE, row.getVisibility());
        AlertDialog done = click(R.id.setting_logout);
        assertEquals("您已成功退出登录！", shadowOf(done).getMessage());
        confirm(done);
        assertEquals(View.GONE, row.getVisibility());
        // The token and id are cleared to empty strings and add nothing, leaving "|0|0|0" for the
        // favor count and the two last times.
        assertEquals("|0|0|0", MyApp.getXinshengToken() + MyApp.getmXinShengId() + "|" + MyApp.getmFavorCount()
                + "|" + MyApp.getmFeedLastTime() + "|" + MyApp.getmFavorLastTime());
        // A newly built SettingActivity also hides the row, so logout changed stored state, not
        // just the open view.
        assertEquals(View.GONE, Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.setting_logout_layout).getVisibility());
    }

    @Test
    public void withoutVoicePacksTheVoiceRowOffersTheDownloadAndOnMiuiItsSteps() throws Exception {
        openSettings();
        // Removes the speech package that TabRow installed. With isMIUI false, confirming the
        // prompt starts the SpeakerSetting action.
        shadowOf(setting.getPackageManager()).deletePackage("com.iflytek.speechcloud");
        MyApp.getSharedPrefs().edit().putBoolean("isMIUI", false).commit();
        AlertDialog prompt = click(R.id.setting_basic_voice_gender_lay);
        assertEquals("需要先下载【晓燕(女)】和【晓峰(男)】的语音包，前往下载吗?", shadowOf(prompt).getMessage());
        confirm(prompt);
        assertEquals("com.iflytek.speechcloud.activity.speaker.SpeakerSetting",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // With isMIUI true the prompt text changes, and confirming opens the system accessibility
        // settings instead.
        MyApp.getSharedPrefs().edit().putBoolean("isMIUI", true).commit();
        prompt = click(R.id.setting_basic_voice_gender_lay);
        assertTrue(shadowOf(prompt).getMessage().toString().contains("您使用的是MIUI系统"));
        confirm(prompt);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void anEmptyGreetingFallsBackToTheDefault() throws Exception {
        openSettings();
        // An empty greeting is replaced by R.string.text_default_hello in the row and on the talk
        // screen alike.
        editGreeting("");
        String byDefault = setting.getString(R.string.text_default_hello);
        assertEquals(byDefault, text(setting, R.id.setting_basic_hello_val));
        assertEquals(byDefault, basicTalkGreeting());
    }
}
