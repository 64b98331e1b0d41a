/*
 * Exposes the app's SQLite database of feed and favor rows as a content provider under two paths,
 * feeds and favors, on the im.xinsheng authority. Each operation maps the URI to a table through
 * sUriMatcher and runs against the database opened by the inner helper. Each write then notifies
 * the content resolver of the URI, so cursors registered by query are told to refresh. Queries
 * return every row of a table newest first, deletes clear a whole table, and bulk inserts add all
 * given rows in one transaction. The helper creates both tables on first open and drops and
 * recreates them when the version changes.
 */
package im.xinsheng.adapter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class DataProvider extends ContentProvider {

    public static final String DATABASE_NAME = "xinsheng.db";
    public static final int DATABASE_VERSION = 1;
    /**
     * Equals UriMatcher.NO_MATCH (-1), so the INVALID_URI cases in the switches catch URIs that
     * match neither path; it is also the initial result value.
     */
    public static final int INVALID_URI = -1;

    /**
     * Match codes returned by sUriMatcher; despite the names they pick the table for every
     * operation, not only for queries.
     */
    public static final int ALL_FEED_QUERY = 1;
    public static final int ALL_FAVOR_QUERY = 2;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        //添加待匹配的URI to UriMatcher
        sUriMatcher.addURI(FeedContract.AUTHORITY,"feeds",ALL_FEED_QUERY);
        sUriMatcher.addURI(FavorContract.AUTHORITY,"favors",ALL_FAVOR_QUERY);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // Only constructs the helper; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        mHelper = new DataProviderHelper(getContext());
        return true;
    }

    @Override
    public void shutdown() {
        super.shutdown();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = mHelper.getReadableDatabase();
        Cursor cursor = null;

        // Only projection is passed through: selection, selectionArgs and sortOrder are not
        // applied, and each table case returns all rows ordered by the date column, newest first.
        switch (sUriMatcher.match(uri)){
            case INVALID_URI:
                throw new IllegalArgumentException("Query -- Invalid URI:" + uri);
            case ALL_FEED_QUERY:
                cursor = database.query(FeedContract.FEEDS_TABLE_NAME,projection,null,null,null,
                            null,"date DESC");
                // Registering the URI lets the notifyChange calls in the write methods tell this
                // cursor's observers to requery.
                cursor.setNotificationUri(getContext().getContentResolver(),uri);
                break;
            case ALL_FAVOR_QUERY:
                cursor = database.query(FavorContract.FAVOR_TABLE_NAME,projection,null,null,null,
                            null,"date DESC");
                cursor.setNotificationUri(getContext().getContentResolver(),uri);
                break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // No row is written here; the method only notifies observers of the URI and returns null,
        // and bulkInsert is the method in this provider that stores rows.
        getContext().getContentResolver().notifyChange(uri,null);
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // For a matched URI the result becomes values.length, counting every value passed
        // regardless of the row ids that insert returns.
        int result = INVALID_URI;
        SQLiteDatabase database = mHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)){
            case INVALID_URI:
                throw new IllegalArgumentException("Bulk insert -- Invalid URI:" + uri);
            case ALL_FEED_QUERY:
                // The loop runs in one transaction so all rows commit together; endTransaction
                // commits only because setTransactionSuccessful ran just before it.
                database.beginTransaction();
                result = values.length;
                for (int i = 0; i < result; i++) {
                    database.insert(FeedContract.FEEDS_TABLE_NAME,null,values[i]);
                }
                database.setTransactionSuccessful();
                database.endTransaction();
                // Observers are notified once, after the commit, so a whole batch triggers one
                // refresh.
                getContext().getContentResolver().notifyChange(uri,null);
                Log.d("DataProvider","bulk-insert:" + result);
                break;
            case ALL_FAVOR_QUERY:
                database.beginTransaction();
                result = values.length;
                for (int i = 0; i < result; i++) {
                    database.insert(FavorContract.FAVOR_TABLE_NAME,null,values[i]);
                }
                database.setTransactionSuccessful();
                database.endTransaction();
                getContext().getContentResolver().notifyChange(uri,null);
                Log.d("DataProvider","bulk-insert:" + result);
                break;
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = INVALID_URI;
        SQLiteDatabase database = mHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)){
            case INVALID_URI:
                throw new IllegalArgumentException("Bulk insert -- Invalid URI:" + uri);
            case ALL_FEED_QUERY:
                database.beginTransaction();
                // A null where clause deletes every row of the table, and delete then returns the
                // number of rows removed; selection and selectionArgs are not used.
                result = database.delete(FeedContract.FEEDS_TABLE_NAME,null,null);
                database.setTransactionSuccessful();
                database.endTransaction();
                getContext().getContentResolver().notifyChange(uri,null);
                break;
            case ALL_FAVOR_QUERY:
                database.beginTransaction();
                result = database.delete(FavorContract.FAVOR_TABLE_NAME,null,null);
                database.setTransactionSuccessful();
                database.endTransaction();
                getContext().getContentResolver().notifyChange(uri,null);
                break;
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        SQLiteDatabase database = mHelper.getWritableDatabase();
        int result = INVALID_URI;
        switch (sUriMatcher.match(uri)){
            case INVALID_URI:
                throw new IllegalArgumentException("Update: Invalid URI: " + uri);
            case ALL_FEED_QUERY:
                // Unlike query and delete, update passes selection and selectionArgs through to
                // the table.
                result = database.update(FeedContract.FEEDS_TABLE_NAME,values,selection,
                                selectionArgs);
                // Zero rows updated is treated as an error: the SQLiteException reaches the caller
                // and no notification is sent.
                if(result == 0){
                    throw  new SQLiteException("Update error:" + uri);
                }
                getContext().getContentResolver().notifyChange(uri,null);
                break;
            case ALL_FAVOR_QUERY:
                result = database.update(FavorContract.FAVOR_TABLE_NAME,values,selection,
                                selectionArgs);
                if(result == 0){
                    throw  new SQLiteException("Update error:" + uri);
                }
                getContext().getContentResolver().notifyChange(uri,null);
                break;
        }
        return result;
    }


    /**
     * Creates both tables in the single database file named by DATABASE_NAME, at version
     * DATABASE_VERSION.
     */
    private class DataProviderHelper extends SQLiteOpenHelper {
        DataProviderHelper(Context context) {
            super(context,DATABASE_NAME,null,DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(FeedContract.SQL_CREATE_TABLE_FEEDS);
            db.execSQL(FavorContract.SQL_CREATE_TABLE_FAVORS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change discards all stored feeds and favors: both tables are dropped,
            // with IF EXISTS tolerating a missing one, and recreated empty.
            db.execSQL(FeedContract.SQL_DELETE_TABLE_FEEDS);
            db.execSQL(FavorContract.SQL_DELETE_TABLE_FAVORS);
            onCreate(db);
        }
    }
}
