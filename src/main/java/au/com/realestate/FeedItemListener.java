/*
 * Callbacks a feed row raises when its photo, its favor button or, on one's own page, a long press
 * is used.
 */
package au.com.realestate;

import im.xinsheng.data.Feed;

/**
 * 动态列表的条目事件：看大图、点赞/取消、删除自己的动态。
 */
public interface FeedItemListener {

    void onPhotoClick(String url);

    void onFavorChange(String feedId, int favorCount, boolean isFavored);

    void onFeedAction(String feedId, String action, String extra);

    void onDeleteRequest(Feed feed);
}
