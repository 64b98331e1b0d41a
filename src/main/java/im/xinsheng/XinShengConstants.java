package im.xinsheng;

import android.os.Environment;

public final class XinShengConstants {
    /**
     * All server endpoints share one host and port; moving the server means changing each of them.
     */
    public static final String GET_UPTOKENS_URL = "http://203.0.113.22:1212/uptoken";
    public static final String GET_USER_INFO_URL = "http://203.0.113.22:1212/users";
    /**
     * Resolved once when the class loads.
     */
    public static final String PHOTO_PATH = Environment.getExternalStorageDirectory() + "/DCIM";
    public static final String FEEDS_URL = "http://203.0.113.22:1212/feeds";

    public static final String REMINDER = "http://203.0.113.22:1212/reminders";
    public static final String FAVOR_URL = "http://203.0.113.22:1212/favors";
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";

    public static final String WECHATE_APP_ID = "YOUR_WECHAT_APP_ID";

}
