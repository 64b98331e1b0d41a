/*
 * Runs FavorService against the StandInServer to favor and then unfavor one feed. After each step
 * it checks the local feed row and, by reloading feeds through FeedService, what the server kept.
 * A second test shows that an expired token or a stopped server leaves the row unfavored.
 */
package im.xinsheng.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;

import im.xinsheng.adapter.FeedContract;

public class FavorServiceTest extends ServiceTestBase {

    /**
     * favorCount is the count the row had before the action: 0 before the favor and 1 before the
     * unfavor in the first test.
     */
    private Intent favor(String action, String feedId, int count) {
        return run(FavorService.class, new Intent(action).putExtra("feedId", feedId).putExtra("favorCount", count));
    }

    /**
     * Loads feeds from the server so the table holds the server's version of the row, then returns
     * the first row.
     */
    private Cursor row() {
        run(FeedService.class, FeedService.GET_FEEDS_ACTION);
        return rows(FeedContract.FEEDS_TABLE_CONTENTURI);
    }

    @Test
    public void favorThenUnfavorChangesRowAndServer() {
        String feedId = server.addFeed(server.login("other")[0], "photo", new byte[]{1}, 640, 480);
        row();
        assertEquals(FavorService.STATE_OK, favor(FavorService.POST_FAVOR_ACTION, feedId, 0).getIntExtra("state", 0));
        Cursor rows = rows(FeedContract.FEEDS_TABLE_CONTENTURI);
        assertEquals(1, rows.getInt(rows.getColumnIndex("isfavored")));
        assertEquals(1, rows.getInt(rows.getColumnIndex("favoredcount")));
        // row() reloads from the server; the column indexes from the earlier cursor still fit
        // because both cursors have the same columns.
        assertEquals(1, row().getInt(rows.getColumnIndex("isfavored")));

        assertEquals(FavorService.STATE_OK, favor(FavorService.DELETE_FAVOR_ACTION, feedId, 1).getIntExtra("state", 0));
        rows = row();
        assertEquals(0, rows.getInt(rows.getColumnIndex("isfavored")));
        assertEquals(0, rows.getInt(rows.getColumnIndex("favoredcount")));
    }

    @Test
    public void expiredTokenAndServerDownLeaveTheRow() throws Exception {
        String feedId = server.addFeed(me[0], "photo", new byte[]{1}, 640, 480);
        row();
        im.xinsheng.MyApp.setmXinshengToken("expired");
        // With the token set to "expired", the favor broadcast carries no state extra at all.
        assertFalse(favor(FavorService.POST_FAVOR_ACTION, feedId, 0).hasExtra("state"));
        server.stop();
        // With the server stopped, the unfavor reports STATE_OUT_TIME. In both failure cases
        // isfavored stays 0.
        assertEquals(FavorService.STATE_OUT_TIME, favor(FavorService.DELETE_FAVOR_ACTION, feedId, 0).getIntExtra("state", 0));
        Cursor rows = rows(FeedContract.FEEDS_TABLE_CONTENTURI);
        assertEquals(0, rows.getInt(rows.getColumnIndex("isfavored")));
    }
}
