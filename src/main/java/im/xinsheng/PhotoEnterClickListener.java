/*
 * Opens PersonFeedActivity for the person shown, passing the user id, nickname and avatar as
 * extras.
 */
package im.xinsheng;

import android.content.Intent;
import android.view.View;

/**
 * 进入这个用户的照片（动态）列表。
 */
public class PhotoEnterClickListener implements View.OnClickListener {

    private final PersonActivity activity;

    public PhotoEnterClickListener(PersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, PersonFeedActivity.class);
        // FeedAdapter compares this userId extra with the current user's id to decide whether
        // long-press delete is enabled.
        intent.putExtra("userId", activity.userId);
        intent.putExtra("nickname", activity.nickname);
        intent.putExtra("avatar", activity.avatar);
        activity.startActivity(intent);
    }
}
