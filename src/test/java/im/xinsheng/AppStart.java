/*
 * Builds the launcher activity under Robolectric from the package manager's launch intent and
 * prints the application and activity class names, every visible non-empty text in the window, the
 * message of any showing alert dialog, and the next activity it started.
 */
package im.xinsheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import xinsheng.standin.StandInServer;

/**
 * The app's start (README): the stand-in server runs, the launcher activity is started as Android
 * starts it, and what the first screen shows is printed. Not a test; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Called before the activity is built, so it has already run when the first screen starts.
        StandInServer.shared();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("im.xinsheng");
        // The class is loaded by name from the intent's component, so this follows whichever
        // activity the manifest marks as the launcher.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, as a
        // user would first see it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("Then started: " + next.getComponent().getClassName());
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button and other TextView subclasses print too; every line shares one indent, so the
        // output is a flat list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
