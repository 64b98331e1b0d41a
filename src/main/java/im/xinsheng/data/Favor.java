/*
 * Holds one favor entry: the feed it belongs to, the avatar and nickname shown with it, when it
 * happened, and the feed's image URL.
 */
package im.xinsheng.data;

import java.util.Date;

public class Favor {
    private String feedId;
    private String avatar;
    private String nickname;
    /**
     * The time is kept as a Date here, while GenerateFavor keeps it as a long and names its image
     * field "image", so moving data between the two needs a conversion.
     */
    private Date date;
    private String feedImageUrl;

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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getFeedImageUrl() {
        return feedImageUrl;
    }

    public void setFeedImageUrl(String feedImageUrl) {
        this.feedImageUrl = feedImageUrl;
    }
}
