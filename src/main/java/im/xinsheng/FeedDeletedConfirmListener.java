/*
 * After the deleted dialog is confirmed, removes the feed with this id from the adapter.
 */
package im.xinsheng;

import android.content.DialogInterface;
import android.view.View;

/**
 * 动态已删除：从列表里去掉这一条。
 */
public class FeedDeletedConfirmListener implements DialogInterface.OnClickListener {

    private final PersonFeedActivity activity;
    private final String feedId;

    public FeedDeletedConfirmListener(PersonFeedActivity activity, String feedId) {
        this.activity = activity;
        this.feedId = feedId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.feedAdapter.removeFeed(feedId);
        // This check runs after the removal, so deleting the last row shows the empty view.
        activity.emptyView.setVisibility(activity.feedAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
