/*
 * On a favor broadcast whose state extra is 1, reloads this person's feeds so the hearts and
 * counts come from fresh data.
 */
package im.xinsheng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 点赞/取消成功后重新取这个用户的动态，显示新的心形和数量。
 */
public class FavorResultReceiver extends BroadcastReceiver {

    private final PersonFeedActivity activity;

    public FavorResultReceiver(PersonFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state reads as 0, so nothing is reloaded.
        if (intent.getIntExtra("state", 0) == 1) {
            activity.onRefresh();
        }
    }
}
