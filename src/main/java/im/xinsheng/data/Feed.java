/*
 * Holds one feed post as the app uses it. It carries the id, the avatar and nickname shown on the
 * row, optional text, thumbnail and full-size image URLs with the image size, the posting time,
 * the favor count, and whether the current user has favored it. FeedAdapter reads these values to
 * draw a row and passes the whole object along with a delete request.
 */
package im.xinsheng.data;

import java.util.Date;

public class Feed {
    private String feedId;
    private String avatar;
    private String nickname;
    /**
     * The text may be null or empty, and FeedAdapter then hides the text view.
     */
    private String text;
    private String thumbnailUrl;
    private String imageUrl;
    /**
     * The image size is an int here, while GenerateFeed keeps the size and the time as long
     * values.
     */
    private int imageHeight;
    private int imageWidth;
    /**
     * FeedAdapter formats this time in UTC+8, and FeedListReceiver stores the last item's value
     * for paging.
     */
    private Date date;
    private int favoredCount;
    /**
     * This flag decides between the red and gray heart and gives the toggle value sent when the
     * favor button is tapped.
     */
    private boolean favored;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getFavoredCount() {
        return favoredCount;
    }

    public void setFavoredCount(int favoredCount) {
        this.favoredCount = favoredCount;
    }

    public boolean isFavored() {
        return favored;
    }

    public void setFavored(boolean favored) {
        this.favored = favored;
    }
}
