/*
 * Request body for adding a favor. FavorService fills the feed id plus the account id and token,
 * and Gson serializes the three fields under these names.
 */
package im.xinsheng.data;

public class PostFavor {

    private String feedId;
    private String xsId;
    private String xsToken;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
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
