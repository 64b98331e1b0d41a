/*
 * Opens the main screen when the user taps a JPush notification. The push extras and a
 * "KEY"="JPUSH" marker are passed on so the activity can tell it was launched from a push. Other
 * broadcast actions are ignored.
 */
package im.xinsheng.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import im.xinsheng.MainActivity;

public class JpushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知");
            Intent i = new Intent(context, MainActivity.class);
            i.putExtras(bundle);
            i.putExtra("KEY","JPUSH");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TOP
            // reuses an existing MainActivity by removing activities above it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }
}
