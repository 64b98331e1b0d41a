/*
 * Holds what is needed to post a feed: a key, the text, the image height and width, and the user
 * id and token.
 */
package im.xinsheng.data;

public class PostFeed {
    private String key;
    private String text;
    /**
     * Height and width are strings here, unlike the int fields of Feed, so numbers must be turned
     * into text before they are set.
     */
    private String imageHeight;
    private String imageWidth;
    private String xsId;
    private String xsToken;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getXsId() {
        return xsId;
    }

    public void setXsId(String xsId) {
        this.xsId = xsId;
    }

    public String getXsToken() {
        return xsToken;
    }

    public void setXsToken(String xsToken) {
        this.xsToken = xsToken;
    }
}
