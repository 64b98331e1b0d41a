package im.xinsheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A user's way to a screen: the app's start, a tab, a row of its list; then what that row starts. */
final class TabRow {

    static void open(int tab, int listId, int row) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        MyApp.getSharedPrefs().edit().putBoolean("is_first_launch", false).commit();
        PackageInfo speech = new PackageInfo();
        speech.packageName = "com.iflytek.speechcloud";
        shadowOf(pm).installPackage(speech);
        Intent launch = pm.getLaunchIntentForPackage("im.xinsheng");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.tabHost.getTabWidget().getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) main.findViewById(listId)).performItemClick(row);
    }

    /** Starts the activity that Android would pick for the last started intent. */
    static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
    }
}
