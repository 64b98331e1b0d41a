package im.xinsheng.adapter;

import android.net.Uri;
import android.provider.BaseColumns;

public class FavorContract implements BaseColumns {
    public static final String AUTHORITY = "im.xinsheng";

    public static final String SCHEME = "content";
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + "://" + AUTHORITY);
    public static final String FAVOR_TABLE_NAME = "favors";
    public static final Uri FAVOR_TABLE_CONTENTURI = Uri.withAppendedPath(CONTENT_URI,FAVOR_TABLE_NAME);


    public static final String COLUMN_NAME_AVATAR_URL = "avatarurl";
    public static final String COLUMN_NAME_NICK_NAME = "nikename";
    public static final String COLUMN_NAME_THUMBNAIL_URL = "thumbnailurl";
    /**
     * The constant is named for the feed id, but the column is called favorid; reading it through
     * FeedContract's feedid name would not find it in this table.
     */
    public static final String COLUMN_NAME_FEED_ID = "favorid";
    public static final String COLUMN_NAME_DATE = "date";

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * SQLite gives a DATETIME column numeric affinity; the favor adapter reads the stored date
     * with getLong as epoch milliseconds.
     */
    private static final String DATE_TYPE = " DATETIME";
    public static final String SQL_CREATE_TABLE_FAVORS =
            "CREATE TABLE " + FAVOR_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    COLUMN_NAME_FEED_ID + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_AVATAR_URL + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_NICK_NAME + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_DATE + DATE_TYPE + COMMA_SEP +
                    COLUMN_NAME_THUMBNAIL_URL + TEXT_TYPE +
            " )";

    public static final String SQL_DELETE_TABLE_FAVORS =
            "DROP TABLE IF EXISTS " + FAVOR_TABLE_NAME;

}
