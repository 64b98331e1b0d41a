/*
 * Exercises the app's content provider through the ContentResolver on the feed table. One test
 * runs a bulk insert, an update by feedid, a query whose default order puts the older row last,
 * and a delete. It then checks that the favor table is empty. The other test checks that an update
 * matching nothing and an unknown path both throw instead of returning a count.
 */
package im.xinsheng.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a minimal feed row holding only feedid, date in ms and isfavored 0; every other
     * column is left unset.
     */
    private static ContentValues feed(String id, long date) {
        ContentValues values = new ContentValues();
        values.put("feedid", id);
        values.put("date", date);
        values.put("isfavored", 0);
        return values;
    }

    @Test
    public void bulkInsertQueryNewestFirstUpdateDelete() {
        Uri feeds = FeedContract.FEEDS_TABLE_CONTENTURI;
        // bulkInsert returns the number of rows stored, 2 here.
        assertEquals(2, resolver.bulkInsert(feeds, new ContentValues[]{feed("old", 1), feed("new", 2)}));
        ContentValues favored = new ContentValues();
        favored.put("isfavored", 1);
        assertEquals(1, resolver.update(feeds, favored, "feedid=?", new String[]{"old"}));
        Cursor rows = resolver.query(feeds, null, null, null, null);
        // With no sort order given, "old" (date 1) comes last and "new" (date 2) first, so rows
        // come back newest first.
        rows.moveToLast();
        assertEquals("old", rows.getString(rows.getColumnIndex("feedid")));
        assertEquals(1, rows.getInt(rows.getColumnIndex("isfavored")));
        rows.close();
        // With no selection, delete removes both feed rows and returns 2.
        assertEquals(2, resolver.delete(feeds, null, null));
        assertEquals(0, resolver.query(FavorContract.FAVOR_TABLE_CONTENTURI, null, null, null, null).getCount());
    }

    @Test
    public void updateOfNoRowAndInvalidUriFail() {
        try {
            // Updating a feedid that matches no row throws SQLiteException rather than returning
            // 0.
            resolver.update(FeedContract.FEEDS_TABLE_CONTENTURI, feed("none", 1), "feedid=?", new String[]{"none"});
            fail();
        } catch (SQLiteException expected) {
        }
        try {
            // A path the provider does not handle throws IllegalArgumentException.
            resolver.query(Uri.parse("content://im.xinsheng/users"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
