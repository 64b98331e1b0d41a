/*
 * Runs FeedService against the StandInServer and checks its broadcasts and the feed table. The
 * first load takes the newest page. A load given the time MyApp kept appends the older page. An
 * expired token or a stopped server each report their own state and store nothing. A feed posted
 * with an upload key shows up on the next load.
 */
package im.xinsheng.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;

import org.json.JSONObject;
import org.junit.Test;

import im.xinsheng.MyApp;
import im.xinsheng.adapter.FeedContract;

public class FeedServiceTest extends ServiceTestBase {

    @Test
    public void feedsLoadNewestFirstThenTheOlderPage() {
        // Eleven feeds is one more than the ten rows the first load returns, so exactly one is
        // left for the older page.
        for (int i = 1; i <= 11; i++) {
            server.addFeed(me[0], "feed" + i, new byte[]{1}, 640, 480);
        }
        Intent first = run(FeedService.class, FeedService.GET_FEEDS_ACTION);
        assertEquals(FeedService.STATE_OK, first.getIntExtra("state", 0));
        assertEquals(FeedService.TYPE_NEW, first.getIntExtra("type", 0));
        Cursor rows = rows(FeedContract.FEEDS_TABLE_CONTENTURI);
        assertEquals(10, rows.getCount());
        // feed11 was added last, and rows come newest first.
        assertEquals("feed11", text(rows, "text"));

        // Passing the time MyApp kept from the first load as the date extra makes the service
        // report TYPE_OLD. It then adds feed1 after the ten rows already stored, making 11.
        Intent older = run(FeedService.class, new Intent(FeedService.GET_FEEDS_ACTION)
                .putExtra("date", MyApp.getmFeedLastTime()));
        assertEquals(FeedService.TYPE_OLD, older.getIntExtra("type", 0));
        rows = rows(FeedContract.FEEDS_TABLE_CONTENTURI);
        assertEquals(11, rows.getCount());
        rows.moveToLast();
        assertEquals("feed1", text(rows, "text"));
    }

    @Test
    public void expiredTokenAndServerDown() throws Exception {
        server.addFeed(me[0], "feed", new byte[]{1}, 640, 480);
        MyApp.setmXinshengToken("expired");
        // The expired token alone gives STATE_OVERDUE. After server.stop, both the get and the
        // post give STATE_OUT_TIME.
        assertEquals(FeedService.STATE_OVERDUE, run(FeedService.class, FeedService.GET_FEEDS_ACTION).getIntExtra("state", 0));
        server.stop();
        assertEquals(FeedService.STATE_OUT_TIME, run(FeedService.class, FeedService.GET_FEEDS_ACTION).getIntExtra("state", 0));
        assertEquals(FeedService.STATE_OUT_TIME, run(FeedService.class, FeedService.POST_FEED_ACTION).getIntExtra("state", 0));
        // None of the failed calls wrote a row.
        assertEquals(0, rows(FeedContract.FEEDS_TABLE_CONTENTURI).getCount());
    }

    @Test
    public void uploadTokenThenPostedFeedIsListed() throws Exception {
        Intent token = run(FeedService.class, FeedService.GET_QINIU_TOKEN_ACTION);
        assertEquals(FeedService.STATE_OK, token.getIntExtra("state", 0));
        // The upload token arrives as a JSON string in the qiniuToken extra, and its upToken has
        // three colon-separated parts.
        assertEquals(3, new JSONObject(token.getStringExtra("qiniuToken")).getString("upToken").split(":").length);

        // key names the uploaded object. The text and image size sent with it come back in the
        // feed row as text and imageheight.
        Intent post = run(FeedService.class, new Intent(FeedService.POST_FEED_ACTION).putExtra("key", "k1")
                .putExtra("text", "你好").putExtra("imageHeight", 300).putExtra("imageWidth", 400));
        assertEquals(FeedService.STATE_OK, post.getIntExtra("state", 0));
        run(FeedService.class, FeedService.GET_FEEDS_ACTION);
        Cursor rows = rows(FeedContract.FEEDS_TABLE_CONTENTURI);
        assertEquals("你好", text(rows, "text"));
        assertEquals(300, rows.getInt(rows.getColumnIndex("imageheight")));
    }
}
