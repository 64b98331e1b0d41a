/*
 * Gson target for the user-info JSON object. Its field names must match the JSON keys xsId and
 * xsToken, or those fields stay null.
 */
package im.xinsheng.data.generate;

public class GenerateUserInfo {
    private String xsId;
    private String xsToken;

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
