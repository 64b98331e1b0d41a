/*
 * Handles broadcasts for another person's profile screen. A fetch-info broadcast with state 1 and
 * a result fills the list straight from the parsed object and leaves MyApp untouched. Every other
 * action is treated as a report result and turned into a toast.
 */
package im.xinsheng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;

import im.xinsheng.data.PersonInfo;

/**
 * 用户信息界面的广播：取到的信息填进列表，举报的结果提示给用户。
 */
public class ReportResultReceiver extends BroadcastReceiver {

    private final PersonActivity activity;

    public ReportResultReceiver(PersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra("state", 0);
        if ("im.xinsheng.getpersoninfo".equals(intent.getAction())) {
            if (state == 1 && intent.getStringExtra("result") != null) {
                PersonInfo info = new Gson().fromJson(intent.getStringExtra("result"), PersonInfo.class);
                activity.infoAdapter.setValues(info.getGender(), info.getAge(), info.getHearing(),
                        info.getLocation());
            }
            // The method returns even when the fetch fails, so a failed fetch never shows a report
            // toast.
            return;
        }
        String text;
        // The state codes are 1 for success, 2 for an expired login, 3 for a network error and 7
        // for already reported. Any other value, including a missing state read as 0, shows a
        // generic failure.
        switch (state) {
            case 1:
                text = "举报成功";
                break;
            case 2:
                text = "登录已过期，请重新登录";
                break;
            case 3:
                text = "网络不给力，请稍后再试";
                break;
            case 7:
                text = "你已经举报过此用户";
                break;
            default:
                text = "举报失败";
                break;
        }
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
