/*
 * Sends an authenticated HTTP DELETE for one feed once the user confirms, then reports the outcome
 * on the UI thread. The OkHttp callbacks run off the main thread, so both of them go through
 * showResult, which posts to the activity. A success leads to the deleted dialog that removes the
 * row; anything else shows a failure toast.
 */
package im.xinsheng;

import android.content.DialogInterface;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.xinsheng.data.Feed;

import java.io.IOException;

/**
 * 确认删除：请服务器删除这条动态；删掉了（或它已经不在了）就弹出“已删除”对话框。
 */
public class DeleteFeedConfirmListener implements DialogInterface.OnClickListener {

    private final PersonFeedActivity activity;
    private final Feed feed;

    public DeleteFeedConfirmListener(PersonFeedActivity activity, Feed feed) {
        this.activity = activity;
        this.feed = feed;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The feed id is appended to the feeds URL as a path segment, and the xsId and xsToken
        // headers identify the user.
        Request request = new Request.Builder()
                .url(XinShengConstants.FEEDS_URL + "/" + feed.getFeedId())
                .addHeader("xsId", MyApp.getmXinShengId())
                .addHeader("xsToken", MyApp.getXinshengToken())
                .delete()
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure is passed on as code 0, which falls into the failure branch.
                showResult(0);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Only the status code is used, so the body is closed at once to release the
                // connection.
                response.body().close();
                showResult(response.code());
            }
        });
    }

    private void showResult(final int code) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A 404 also counts as deleted, because the feed is already gone from the server.
                if (code == 200 || code == 404) {
                    activity.showDeletedDialog(activity, feed.getFeedId());
                } else {
                    Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
