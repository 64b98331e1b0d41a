/*
 * Holds a person's profile fields, which are gender, age, hearing and location, plus an id, a
 * token and a reported-user id. Gson fills it from the JSON result of the info broadcasts,
 * matching the JSON keys to these field names.
 */
package im.xinsheng.data;

public class PersonInfo {
    private String xsId;
    private String xsToken;
    private String reportUserId;
    private String gender;
    /**
     * An age of 0 means unset, and PersonInfoAdapter shows it that way.
     */
    private int age;
    private String hearing;
    /**
     * MyApp stores the location from a fix as "latitude,longitude".
     */
    private String location;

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

    public String getReportUserId() {
        return reportUserId;
    }

    public void setReportUserId(String reportUserId) {
        this.reportUserId = reportUserId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getHearing() {
        return hearing;
    }

    public void setHearing(String hearing) {
        this.hearing = hearing;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
