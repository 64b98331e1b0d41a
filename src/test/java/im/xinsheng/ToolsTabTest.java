/*
 * Runs each cell of the Tools grid from the launcher intent, plus the prompt shown on a talk
 * screen when the speech engine is missing. open optionally installs the speech package, clicks
 * the grid cell and checks that the started intent names the expected tool before building it.
 * Tests feed recognized text and volume through SpeechRecognizer.setMicrophone. Time advances only
 * when the main looper is idled for a set number of milliseconds, so press length, looped
 * listening, volume bars and progress dialogs can all be timed.
 */
package im.xinsheng;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.speech.SpeechRecognizer;

import im.xinsheng.ui.view.MProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The Tools tab's four tools, and the speech component install on a talk screen, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTabHostShadow.class)
public class ToolsTabTest {

    /** Launcher intent -> MainActivity -> the Tools grid's cell -> the tool it starts. */
    private <T extends Activity> T open(int cell, Class<T> tool, boolean engine) {
        Application app = RuntimeEnvironment.getApplication();
        MyApp.getSharedPrefs().edit().putBoolean("is_first_launch", false).commit();
        // Without the package, the engine check fails; missingEngineOffersTheInstallOnATalkScreen
        // relies on this.
        if (engine) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.iflytek.speechcloud";
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("im.xinsheng");
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.tools_grid_view);
        // The view is null and the id 0; only the position chooses the tool.
        grid.performItemClick(null, cell, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(tool.getName(), started.getComponent().getClassName());
        // The microphone is static, so it is reset to silence here and earlier input does not
        // reach the new screen.
        SpeechRecognizer.setMicrophone(null, 0);
        return Robolectric.buildActivity(tool, started).setup().get();
    }

    private static void idle(long ms) {
        // idleFor moves the looper clock ahead and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, float x, float y) {
        // Both down time and event time are 0, and meta state is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Holds the recognize button for ms, then lets go. */
    private static void press(Activity a, long ms) {
        View button = a.findViewById(R.id.btn_press_recognize);
        touch(button, ACTION_DOWN, 1, 1);
        idle(ms);
        touch(button, ACTION_UP, 1, 1);
        idle(10);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The upside-down tip last shown. */
    private static String tip() {
        // The tip is a toast with a custom view, so its text is read from R.id.message rather than
        // the toast itself.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    private static String row(Activity a, int list, int row, int textId) {
        ListView lv = (ListView) a.findViewById(list);
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(textId)).getText().toString();
    }

    private static int rows(Activity a, int list) {
        return ((ListView) a.findViewById(list)).getAdapter().getCount();
    }

    @Test
    public void basicTalkRecognizesHeldSpeechAndSpeaksTypedText() {
        BasicTalkActivity a = open(0, BasicTalkActivity.class, true);
        // The talk screen opens on MyApp's current greeting.
        assertEquals(MyApp.getCurrentHello(), text(a, R.id.tv_my_words));
        SpeechRecognizer.setMicrophone("今天天气很好。", 12);
        // A 1500 ms hold is long enough to be recognized; the result shows in the view and as a
        // tip.
        press(a, 1500);
        assertEquals("今天天气很好。", text(a, R.id.tv_recognize_result));
        assertEquals("今天天气很好。", tip());

        ((TextView) a.findViewById(R.id.edit_my_words)).setText("谢谢");
        // Typing in the edit box mirrors into tv_my_words. Speaking shows an MProgressDialog,
        // which is gone within 2000 ms, and the edit box ends empty while the spoken words stay
        // shown.
        assertEquals("谢谢", text(a, R.id.tv_my_words));
        a.findViewById(R.id.btn_my_words_speech_out).performClick();
        idle(10);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof MProgressDialog && progress.isShowing());
        idle(2000);
        assertFalse(progress.isShowing());
        assertEquals("", text(a, R.id.edit_my_words));
        assertEquals("谢谢", text(a, R.id.tv_my_words));

        a.findViewById(R.id.btn_clear_text).performClick();
        assertEquals("", text(a, R.id.tv_recognize_result));
    }

    @Test
    public void basicTalkPressTips() {
        BasicTalkActivity a = open(0, BasicTalkActivity.class, true);
        SpeechRecognizer.setMicrophone("你好。", 12);
        // A 200 ms hold gives the too-short tip and no result. A long hold with a silent
        // microphone gives the not-speaking tip.
        press(a, 200);
        assertEquals("按住时间太短", tip());
        assertEquals("", text(a, R.id.tv_recognize_result));
        SpeechRecognizer.setMicrophone(null, 0);
        press(a, 1500);
        assertEquals("你好像没有说话哦", tip());
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tip appears on ACTION_DOWN itself.
        shadowOf(cm).setActiveNetworkInfo(null);
        touch(a.findViewById(R.id.btn_press_recognize), ACTION_DOWN, 1, 1);
        assertEquals("网络连接好像有问题，请检查下", tip());
    }

    @Test
    public void volumeBars() {
        BasicTalkActivity a = open(0, BasicTalkActivity.class, true);
        // After 800 ms of holding, volumes 4, 5 and 10 show two, three and four dashes in the tip
        // view.
        int[] volumes = {4, 5, 10};
        String[] bars = {"- -", "- - -", "- - - -"};
        for (int i = 0; i < volumes.length; i++) {
            SpeechRecognizer.setMicrophone("好。", volumes[i]);
            View button = a.findViewById(R.id.btn_press_recognize);
            touch(button, ACTION_DOWN, 1, 1);
            idle(800);
            assertEquals(bars[i], text(a, R.id.tv_toast_tip));
            touch(button, ACTION_UP, 1, 1);
            idle(10);
        }
    }

    @Test
    public void continuousTalkListensInALoopAndSpeaksMyWords() {
        ContinuousTalkActivity a = open(1, ContinuousTalkActivity.class, true);
        SpeechRecognizer.setMicrophone("请坐。", 8);
        // The toggle starts looped listening. Results land from row 1 on, with the trailing "。"
        // stripped, and the microphone is switched between turns.
        a.findViewById(R.id.list_recognize_toggle).performClick();
        idle(200);
        SpeechRecognizer.setMicrophone("好的。", 8);
        idle(4000);
        assertEquals("请坐", row(a, R.id.conversation_list, 1, R.id.msg_other_text));
        assertEquals("好的", row(a, R.id.conversation_list, 2, R.id.msg_other_text));

        View send = a.findViewById(R.id.btn_my_words_speech_out);
        // Send starts disabled and is disabled again after "谢谢" goes in as row 3.
        assertFalse(send.isEnabled());
        ((TextView) a.findViewById(R.id.edit_my_words)).setText("谢谢");
        send.performClick();
        assertEquals("谢谢", row(a, R.id.conversation_list, 3, R.id.msg_mine_text));
        assertFalse(send.isEnabled());

        // Picking a common sentence adds it as the next mine row and hides the list.
        a.findViewById(R.id.btn_add_common_sentences).performClick();
        ListView common = (ListView) a.findViewById(R.id.common_list_view);
        assertEquals(View.VISIBLE, common.getVisibility());
        common.performItemClick(null, 0, 0);
        assertEquals(common.getAdapter().getItem(0), row(a, R.id.conversation_list, 4, R.id.msg_mine_text));
        assertEquals(View.GONE, common.getVisibility());
    }

    @Test
    public void resultsAreStrippedOfPunctuation() {
        ContinuousTalkActivity a = open(1, ContinuousTalkActivity.class, true);
        // A result that is only "。" adds no row. "好的，谢谢！" splits at its punctuation into two rows,
        // so the list holds three.
        SpeechRecognizer.setMicrophone("。", 8);
        a.findViewById(R.id.list_recognize_toggle).performClick();
        idle(200);
        SpeechRecognizer.setMicrophone("好的，谢谢！", 8);
        idle(4000);
        assertEquals(3, rows(a, R.id.conversation_list));
        assertEquals("好的", row(a, R.id.conversation_list, 1, R.id.msg_other_text));
        assertEquals("谢谢", row(a, R.id.conversation_list, 2, R.id.msg_other_text));
    }

    @Test
    public void subtitlesListenInALoopWithTheVolumeBar() {
        SubtitleActivity a = open(2, SubtitleActivity.class, true);
        SpeechRecognizer.setMicrophone("大家好。", 20);
        a.findViewById(R.id.recognize_teach_toggle).performClick();
        idle(500);
        SeekBar bar = (SeekBar) a.findViewById(R.id.voice_seek_bar);
        // At volume 20 the seek bar reads between 200 and 209 after 500 ms.
        assertTrue(bar.getProgress() >= 200 && bar.getProgress() < 210);
        SpeechRecognizer.setMicrophone("开始上课。", 20);
        idle(3000);
        assertEquals("大家好", row(a, R.id.teach_conversation_list, 1, R.id.subtitle_text));
        assertEquals("开始上课", row(a, R.id.teach_conversation_list, 2, R.id.subtitle_text));

        // Toggling off resets the bar to 0, and later speech adds no rows, so the count stays at
        // three.
        a.findViewById(R.id.recognize_teach_toggle).performClick();
        assertEquals(0, bar.getProgress());
        SpeechRecognizer.setMicrophone("下课。", 20);
        idle(6000);
        assertEquals(3, rows(a, R.id.teach_conversation_list));
    }

    @Test
    public void paintDrawsRotatesAndClears() {
        PaintActivity a = open(3, PaintActivity.class, true);
        View board = a.findViewById(R.id.drawing_view);
        // A stroke from (10,20) through (60,20) to (60,80) draws a path bounded by 10..60 by
        // 20..80.
        touch(board, ACTION_DOWN, 10, 20);
        touch(board, ACTION_MOVE, 60, 20);
        touch(board, ACTION_UP, 60, 80);
        assertEquals(new RectF(10, 20, 60, 80), drawn(board));
        a.findViewById(R.id.btn_rotate_paint_your).performClick();
        float w = board.getWidth(), h = board.getHeight();
        // Rotating turns the drawing half a turn, mapping x to w−x and y to h−y, so the left edge
        // 10 becomes w−10 and the bounds become w−60..w−10 by h−80..h−20.
        assertEquals(new RectF(w - 60, h - 80, w - 10, h - 20), drawn(board));
        a.findViewById(R.id.btn_clear_paint_my).performClick();
        // After clearing, the first recorded path has empty bounds.
        assertTrue(drawn(board).isEmpty());
    }

    /** The bounds of the lines the board draws. */
    private static RectF drawn(View board) {
        // Drawing on a bare Canvas lets ShadowLegacyCanvas record the paths; getDrawnPath(0) is
        // the first one.
        Canvas canvas = new Canvas();
        board.draw(canvas);
        RectF bounds = new RectF();
        ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnPath(0).computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void missingEngineOffersTheInstallOnATalkScreen() {
        // With the engine package absent, starting subtitles asks to install it. Confirming starts
        // an intent with the APK package MIME type.
        SubtitleActivity a = open(2, SubtitleActivity.class, false);
        a.findViewById(R.id.recognize_teach_toggle).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("检测到您尚未安装语音组件，是否现在安装？（无需下载，安装完成后返回即可）", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("application/vnd.android.package-archive", shadowOf(a).getNextStartedActivity().getType());
    }
}
