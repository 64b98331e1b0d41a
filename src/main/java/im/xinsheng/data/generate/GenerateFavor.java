/*
 * Holds a favor entry shaped like Favor, with two differences: the time is a long and the image is
 * stored under "image" rather than feedImageUrl.
 */
package im.xinsheng.data.generate;

public class GenerateFavor {
    private String feedId;
    private String avatar;
    private String nickname;
    /**
     * This is a long rather than a Date, so it holds a numeric timestamp exactly as it was given.
     */
    private long date;
    private String image;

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

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
