/*
 * Lists the feeds posted by one user, whose id, nickname and avatar come in as intent extras.
 * Glide loads the avatar into a list header that sits above the feed rows. While resumed, the
 * activity listens for feed-list and favor results and requests the first page from PersonService.
 * Pull-to-refresh repeats that request, and load-more adds the time of the last loaded feed. Feed
 * rows call back through FeedItemListener to open a full-screen photo, toggle a favor via
 * FavorService, or confirm a deletion.
 */
package im.xinsheng;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.realestate.FeedItemListener;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import im.xinsheng.adapter.FeedAdapter;
import im.xinsheng.data.Feed;
import im.xinsheng.service.FavorService;
import im.xinsheng.service.PersonService;
import im.xinsheng.ui.view.XListView;

public class PersonFeedActivity extends AppCompatActivity implements FeedItemListener, XListView.IXListViewListener {

    private TextView titleView;

    XListView feedList;
    TextView emptyView;

    private ImageView headerPhoto;

    FeedAdapter feedAdapter;

    private String userId = "";
    private String avatar = "";

    /**
     * Both receivers are registered in onResume and unregistered in onPause, one pair for each
     * resume.
     */
    BroadcastReceiver feedReceiver = new FeedListReceiver(this);
    BroadcastReceiver favorReceiver = new FavorResultReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_feed);

        bindViews();

        userId = getIntent().getStringExtra("userId");
        avatar = getIntent().getStringExtra("avatar");

        titleView.setText(getIntent().getStringExtra("nickname"));

        feedAdapter = new FeedAdapter(this, this);

        View headerView = LayoutInflater.from(this)
                .inflate(R.layout.person_listview_header, null);
        headerPhoto = (ImageView) headerView.findViewById(R.id.person_activity_person_photo_image_view);
        Glide.with(this).load(avatar).into(headerPhoto);
        // Passing false for isSelectable keeps taps on the avatar header from being treated as
        // item clicks.
        feedList.addHeaderView(headerView, null, false);
        feedList.setAdapter(feedAdapter);

        feedList.setPullLoadEnable(true);
        // Pull gestures on the list come back to this activity's onRefresh and onLoadMore.
        feedList.setXListViewListener(this);
        feedList.setOverScrollMode(View.OVER_SCROLL_NEVER);


    }

    /**
     * Takes its builder and strings from the passed context rather than from this activity. The
     * only button is confirm, and its listener receives the deleted feed's id.
     */
    final void showDeletedDialog(Context context, final String feedId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(context.getResources().getString(R.string.feed_has_deleted));
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.txt_confirm),
                new FeedDeletedConfirmListener(this, feedId));

        dialogBuilder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter feedListIntentFilter = new IntentFilter();
        feedListIntentFilter.addAction("im.xinsheng.getpersonfeeds");
        // Registered with no guard flag, so this relies on onPause unregistering both receivers
        // each time to keep the calls balanced across the lifecycle.
        registerReceiver(feedReceiver, feedListIntentFilter);

        IntentFilter favorFilter = new IntentFilter();
        favorFilter.addAction("im.xinsheng.postfavor");
        favorFilter.addAction("im.xinsheng.deletefavor");
        registerReceiver(favorReceiver, favorFilter);

        // Sent without a date, unlike the load-more request, so this asks for the newest page.
        Intent feedListIntent = new Intent(this, PersonService.class);
        feedListIntent.setAction("im.xinsheng.getpersonfeeds");
        feedListIntent.putExtra("userId", userId);
        startService(feedListIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(feedReceiver);
        unregisterReceiver(favorReceiver);
    }

    @Override
    public void onRefresh() {
        Intent feedListIntent = new Intent(this, PersonService.class);
        feedListIntent.setAction("im.xinsheng.getpersonfeeds");
        feedListIntent.putExtra("userId", userId);
        startService(feedListIntent);
    }

    @Override
    public void onLoadMore() {
        Intent feedListIntent = new Intent(this, PersonService.class);
        feedListIntent.setAction("im.xinsheng.getpersonfeeds");
        feedListIntent.putExtra("userId", userId);
        // The time of the last loaded feed, as held by MyApp, marks where the next page begins.
        feedListIntent.putExtra("date", MyApp.getmFeedLastTime());
        startService(feedListIntent);
    }

    @Override
    public void onPhotoClick(String url) {
        View photoLayout = LayoutInflater.from(this)
                .inflate(R.layout.feed_dialog_photo_entry, null);
        //加载大图
        final Dialog dialog = new Dialog(this, R.style.DialogFullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView largeImageView = (ImageView)photoLayout
                .findViewById(R.id.feed_large_image_view);
        Glide.with(this).load(url).into(largeImageView);
        dialog.setContentView(photoLayout);
        dialog.show();
        // Tapping anywhere on the photo layout fires the dismiss listener built with this dialog.
        photoLayout.setOnClickListener(new PhotoDismissListener(this, dialog));
    }

    @Override
    public void onFavorChange(String feedId, int favorCount, boolean isFavored) {
        Intent favorIntent = new Intent(this, FavorService.class);
        favorIntent.putExtra("feedId", feedId);
        favorIntent.putExtra("favorCount", favorCount);
        if (isFavored) {
            //友盟统计
            MobclickAgent.onEvent(this, "loveFeed");
            favorIntent.setAction("im.xinsheng.postfavor");
        } else {
            //友盟统计
            MobclickAgent.onEvent(this, "cancelFeed");
            favorIntent.setAction("im.xinsheng.deletefavor");
        }
        startService(favorIntent);
    }

    @Override
    public void onFeedAction(String feedId, String action, String extra) {

    }

    @Override
    public void onDeleteRequest(Feed feed) {
        // Both buttons get listeners tied to this activity; only the positive one receives the
        // feed to delete.
        new AlertDialog.Builder(this)
                .setMessage(R.string.circle_delete_feed_tip)
                .setPositiveButton(R.string.txt_delete,
                        new DeleteFeedConfirmListener(this, feed))
                .setNegativeButton(R.string.txt_cancel,
                        new DeleteFeedCancelListener(this))
                .create()
                .show();
    }

    private void bindViews() {
        titleView = (TextView)findViewById(R.id.person_feed_title_text_view);
        feedList = (XListView)findViewById(R.id.list_view_person_feed);
        emptyView = (TextView)findViewById(R.id.none_feed_view);
    }

    /**
     * Ends both the refresh and the load-more indicators at once, whichever one was active.
     */
    final void refreshList() {
        feedList.stopRefresh();
        feedList.stopLoadMore();
    }
}
