/*
 * Base for the service tests. Before each test it resets the shared StandInServer, logs a user in
 * and stores that user's id and token in MyApp. After each test it starts the server again, so a
 * test that stopped it leaves it running for the next. run() starts an IntentService and returns
 * the last broadcast; rows() and text() read the results back from the content provider.
 */
package im.xinsheng.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import im.xinsheng.MyApp;
import xinsheng.standin.StandInServer;

/** Signs "me" in at the stand-in server and runs services as Android runs them. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    Application app;
    StandInServer server;
    /**
     * me[0] is the user id and me[1] the token, as stored in MyApp below.
     */
    String[] me;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.shared();
        server.reset();
        me = server.login("me");
        MyApp.setmXinShengId(me[0]);
        MyApp.setmXinshengToken(me[1]);
    }

    @After
    public void serverUp() throws Exception {
        server.start();
    }

    /** Hands the intent to the service, lets it finish and returns the broadcast it sent. */
    Intent run(Class<? extends IntentService> service, Intent intent) {
        intent.setClass(app, service);
        // startCommand only queues the intent on the service's worker looper; the work has not run
        // yet.
        IntentService started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        // Idling the private worker looper runs the queued work; idling the main looper afterwards
        // runs anything that work posted there.
        shadowOf((Looper) ReflectionHelpers.getField(started, "mServiceLooper")).idle();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Returns the last broadcast the app has sent. A service that sends none leaves an earlier
        // broadcast here, or get throws if the list is empty.
        return sent.get(sent.size() - 1);
    }

    Intent run(Class<? extends IntentService> service, String action) {
        return run(service, new Intent(action));
    }

    Cursor rows(Uri uri) {
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        // Moves to the first row so callers can read it at once; an empty result leaves the cursor
        // past the end.
        cursor.moveToFirst();
        return cursor;
    }

    static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
