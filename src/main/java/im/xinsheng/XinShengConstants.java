package im.xinsheng;

import android.os.Environment;

public final class XinShengConstants {
    /**
     * All server endpoints share this host and port, taken from the system property
     * "xinsheng.server" when it is set.
     */
    public static final String SERVER = System.getProperty("xinsheng.server", "http://203.0.113.22:1212");
    /**
     * 七牛上传地址, taken from the system property "xinsheng.upload"; null keeps the SDK's own zone.
     */
    public static final String UPLOAD_HOST = System.getProperty("xinsheng.upload");
    public static final String GET_UPTOKENS_URL = SERVER + "/uptoken";
    public static final String GET_USER_INFO_URL = SERVER + "/users";
    /**
     * Resolved once when the class loads.
     */
    public static final String PHOTO_PATH = Environment.getExternalStorageDirectory() + "/DCIM";
    public static final String FEEDS_URL = SERVER + "/feeds";

    public static final String REMINDER = SERVER + "/reminders";
    public static final String FAVOR_URL = SERVER + "/favors";
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";

    public static final String WECHATE_APP_ID = "YOUR_WECHAT_APP_ID";

}
