/*
 * Receives feed-page broadcasts for the person feed screen. It parses the JSON result into feeds
 * and hands them to the adapter. A type of 1, which is also the default, replaces the list; any
 * other type appends.
 */
package im.xinsheng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import im.xinsheng.adapter.convert.FeedConvertAdapter;
import im.xinsheng.data.Feed;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户动态的广播：第一页替换列表，之后的页接在后面；记下最后一条的时间供加载更多。
 */
public class FeedListReceiver extends BroadcastReceiver {

    private final PersonFeedActivity activity;

    public FeedListReceiver(PersonFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This runs before the state check, so it happens for failed loads too.
        activity.refreshList();
        if (intent.getIntExtra("state", 0) != 1) {
            return;
        }
        String result = intent.getStringExtra("result");
        // A missing result is treated as an empty page.
        List<Feed> feeds = result == null ? new ArrayList<Feed>()
                : new FeedConvertAdapter().convertJsonToFeeds(result);
        if (!feeds.isEmpty()) {
            // An empty page leaves the stored time unchanged.
            MyApp.setmFeedLastTime(feeds.get(feeds.size() - 1).getDate());
        }
        activity.feedAdapter.addFeeds(feeds, intent.getIntExtra("type", 1) == 1);
        activity.emptyView.setVisibility(activity.feedAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
