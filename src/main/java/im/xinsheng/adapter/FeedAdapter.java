/*
 * Adapts one person's feeds to a list view and keeps its own list of them. FeedListReceiver fills
 * that list page by page through addFeeds, and FeedDeletedConfirmListener trims it through
 * removeFeed; both calls redraw the list. getView binds the text, time, avatar, thumbnail and
 * favor state of each row. It forwards photo taps, favor taps and, on one's own page, long presses
 * to FeedItemListener.
 */
package im.xinsheng.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.realestate.FeedItemListener;

import com.bumptech.glide.Glide;

import im.xinsheng.MyApp;
import im.xinsheng.R;
import im.xinsheng.data.Feed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 一个用户的动态列表。点大图、点赞和（自己的动态）长按删除交给 FeedItemListener。
 */
public class FeedAdapter extends BaseAdapter {

    private final Context context;
    private final FeedItemListener listener;
    /**
     * The backing list for all rows. Only addFeeds and removeFeed change it, and getView reads
     * from it.
     */
    private final List<Feed> feeds = new ArrayList<Feed>();
    // 打开的是自己的主页时，这些动态都是我的
    private final boolean mine;

    public FeedAdapter(Context context, FeedItemListener listener) {
        this.context = context;
        this.listener = listener;
        // The current user's id is compared with the userId extra of the hosting activity, so the
        // context must be an Activity. The result is fixed for the whole life of the adapter.
        mine = MyApp.getmXinShengId().equals(((Activity) context).getIntent().getStringExtra("userId"));
    }

    // 第一页替换列表，之后的页接在后面
    public void addFeeds(List<Feed> newFeeds, boolean firstPage) {
        if (firstPage) {
            feeds.clear();
        }
        feeds.addAll(newFeeds);
        notifyDataSetChanged();
    }

    public void removeFeed(String feedId) {
        // Every feed with a matching id is removed, not just the first. An unknown id leaves the
        // list unchanged but still redraws.
        for (Iterator<Feed> iterator = feeds.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getFeedId().equals(feedId)) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Object getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift when a feed is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused when one is given. Every value below is set again, so
        // no data is left over from the row it last showed.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.feed_list_item, parent, false);
        final Feed feed = feeds.get(position);

        ((TextView) view.findViewById(R.id.feed_nick_name_view)).setText(feed.getNickname());
        TextView textView = (TextView) view.findViewById(R.id.feed_text_view);
        // Rows with no text hide the text view. Visibility is set both ways because the view may
        // be recycled.
        textView.setVisibility(TextUtils.isEmpty(feed.getText()) ? View.GONE : View.VISIBLE);
        textView.setText(feed.getText());
        // Times show as month-day hour:minute in UTC+8 whatever the device zone, so a post made at
        // 01:30 UTC shows 09:30.
        DateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        ((TextView) view.findViewById(R.id.feed_time_view)).setText(format.format(feed.getDate()));
        Glide.with(context).load(feed.getAvatar()).into((ImageView) view.findViewById(R.id.feed_user_photo_image));
        ImageView thumbnail = (ImageView) view.findViewById(R.id.feed_image_view);
        Glide.with(context).load(feed.getThumbnailUrl()).into(thumbnail);
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row shows the thumbnail, but a tap passes the full-size image URL.
                listener.onPhotoClick(feed.getImageUrl());
            }
        });

        ((TextView) view.findViewById(R.id.feed_favor_count_text_view)).setText(feed.getFavoredCount() + "");
        // The heart is red when the current user has favored this feed, and gray otherwise.
        view.findViewById(R.id.feed_favor_image_view).setBackgroundResource(
                feed.isFavored() ? R.mipmap.heart_red : R.mipmap.heart_gray);
        view.findViewById(R.id.feed_favor_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current count and the toggled state are passed on, but the row is not
                // changed here. The new heart and count appear only after the list is reloaded.
                listener.onFavorChange(feed.getFeedId(), feed.getFavoredCount(), !feed.isFavored());
            }
        });

        // Only one's own feeds get a long-press delete, and returning true consumes the press.
        if (mine) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onDeleteRequest(feed);
                    return true;
                }
            });
        }
        return view;
    }
}
