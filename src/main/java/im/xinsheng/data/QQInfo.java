/*
 * Holds the qqOpenId and qqToken strings as a pair, with plain getters and setters and no checks.
 */
package im.xinsheng.data;

public class QQInfo {

    private String qqOpenId;
    private String qqToken;

    public String getQqOpenId() {
        return qqOpenId;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    public String getQqToken() {
        return qqToken;
    }

    public void setQqToken(String qqToken) {
        this.qqToken = qqToken;
    }
}
