/*
 * Deserializes a JSON array of feed records through Gson and maps each one, in order, to a Feed.
 * FeedService calls it on the body of a successful feed fetch before writing the feeds to the
 * local feed table.
 */
package im.xinsheng.adapter.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import im.xinsheng.data.Feed;
import im.xinsheng.data.generate.GenerateFeed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedConvertAdapter {

    public List<Feed> convertJsonToFeeds(String jsonString){
        List<GenerateFeed> generateFeeds = new Gson().fromJson(jsonString,new TypeToken<List<GenerateFeed>>() {
        }.getType());
        List<Feed> feedList = new ArrayList<Feed>();
        for (GenerateFeed generateFeed : generateFeeds){
            Feed feed = convert(generateFeed);
            feedList.add(feed);
        }
        return feedList;
    }

    private Feed convert(GenerateFeed generateFeed){
        Feed feed = new Feed();
        feed.setFeedId(generateFeed.getFeedId());
        feed.setAvatar(generateFeed.getAvatar());
        feed.setDate(new Date(generateFeed.getDate()));
        feed.setImageUrl(generateFeed.getImageUrl());
        feed.setNickname(generateFeed.getNickname());
        feed.setText(generateFeed.getText());
        feed.setThumbnailUrl(generateFeed.getThumbnailUrl());
        // The explicit casts narrow the source dimension values to the int fields Feed expects,
        // and any fractional part is truncated toward zero.
        feed.setImageHeight((int)generateFeed.getImageHeight());
        feed.setImageWidth((int)generateFeed.getImageWidth());
        feed.setFavoredCount(generateFeed.getFavoredCount());
        feed.setFavored(generateFeed.isFavored());
        return feed;
    }
}
