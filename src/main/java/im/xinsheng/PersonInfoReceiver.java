/*
 * Handles broadcasts for the user's own info screen. A save action shows a success or failure
 * toast, chosen by the state extra. Any other action with state 1 and a JSON result is parsed with
 * Gson, applied to the activity, and shown in the list.
 */
package im.xinsheng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;

import im.xinsheng.data.PersonInfo;

/**
 * 我的信息界面的广播：取到的信息存进 MyApp 并显示，保存的结果提示给用户。
 */
public class PersonInfoReceiver extends BroadcastReceiver {

    private final PersonInfoActivity activity;

    public PersonInfoReceiver(PersonInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state reads as 0, which counts as a failure.
        int state = intent.getIntExtra("state", 0);
        if ("im.xinsheng.savepersoninfo".equals(intent.getAction())) {
            Toast.makeText(activity, state == 1 ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
        } else if (state == 1 && intent.getStringExtra("result") != null) {
            activity.applyPersonInfo(new Gson().fromJson(intent.getStringExtra("result"), PersonInfo.class));
            // The list is redrawn from MyApp rather than from the parsed object, so it shows
            // whatever applyPersonInfo left there.
            activity.infoAdapter.setValues(MyApp.getGender(), MyApp.getAge(), MyApp.getHearing(),
                    MyApp.getLocation());
        }
    }
}
