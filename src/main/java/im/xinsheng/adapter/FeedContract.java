package im.xinsheng.adapter;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FeedContract implements BaseColumns {
    /**
     * Same authority as FavorContract, so both tables sit under one provider.
     */
    public static final String AUTHORITY = "im.xinsheng";

    public static final String SCHEME = "content";
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + "://" + AUTHORITY);

    public static final String FEEDS_TABLE_NAME = "feeds";
    public static final Uri FEEDS_TABLE_CONTENTURI = Uri.withAppendedPath(CONTENT_URI,FEEDS_TABLE_NAME);

    public static final String COLUMN_NAME_AVATAR_URL = "avatarurl";
    public static final String COLUMN_NAME_NICK_NAME = "nikename";
    public static final String COLUMN_NAME_THUMBNAIL_URL = "thumbnailurl";
    public static final String COLUMN_NAME_IMAGE_URL = "imageurl";
    public static final String COLUMN_NAME_TEXT = "text";
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_FEED_ID = "feedid";
    public static final String COLUMN_NAME_IMAGE_HEIGHT = "imageheight";
    public static final String COLUMN_NAME_IMAGE_WIDTH = "imagewidth";
    public static final String COLUMN_NAME_FAVORED_COUNT = "favoredcount";
    /**
     * Stored as an integer flag; the adapter treats 1 as favored and any other value as not
     * favored.
     */
    public static final String COLUMN_NAME_IS_FAVORED = "isfavored";

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    private static final String INT_TYPE = " INTEGER";
    /**
     * DATETIME gives numeric affinity in SQLite; the date is stored as epoch milliseconds that the
     * adapter reads with getLong.
     */
    private static final String DATE_TYPE = " DATETIME";
    public static final String SQL_CREATE_TABLE_FEEDS =
            "CREATE TABLE " + FEEDS_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    COLUMN_NAME_FEED_ID + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_AVATAR_URL + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_NICK_NAME + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_THUMBNAIL_URL + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_IMAGE_URL + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_TEXT + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_IMAGE_HEIGHT + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_IMAGE_WIDTH + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_DATE + DATE_TYPE + COMMA_SEP +
                    COLUMN_NAME_FAVORED_COUNT + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_IS_FAVORED + INT_TYPE +
                    " )";

    public static final String SQL_DELETE_TABLE_FEEDS =
            "DROP TABLE IF EXISTS "+FEEDS_TABLE_NAME;
}
