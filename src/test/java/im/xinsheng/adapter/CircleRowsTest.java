/*
 * Builds list rows straight from in-memory MatrixCursor data through FeedSimpleCursorAdapter and
 * FavorSimpleCursorAdapter, with no content provider involved. It checks what each row shows:
 * thumbnail size, text visibility, time format and the relative favor time. The from and to arrays
 * are empty, so SimpleCursorAdapter binds nothing by itself. Every value asserted here must
 * therefore come from the adapters' own code.
 */
package im.xinsheng.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.xinsheng.R;
import im.xinsheng.utils.Utils;

/** The rows of the feed list and of the favor list. */
@RunWith(RobolectricTestRunner.class)
public class CircleRowsTest {

    /**
     * The Robolectric application context, used to inflate rows and to convert dp to pixels.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedRowSizesThumbnailByLongSideAndShowsGmt8Time() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "feedid", "avatarurl",
                "thumbnailurl", "nikename", "imageurl", "text", "imageheight", "imagewidth", "date",
                "favoredcount", "isfavored"});
        // 1970-01-02 00:00 UTC
        cursor.addRow(new Object[]{1, "a", null, null, "甲", null, "  ", 600, 800, 86400000L, 2, 1});
        // Row 0 is 800 wide by 600 high and its text is only spaces. Row 1 is 600 wide by 800
        // high. Both carry 86,400,000 ms, which is exactly one day after the epoch.
        cursor.addRow(new Object[]{2, "b", null, null, "乙", null, "你好", 800, 600, 86400000L, 0, 0});
        SimpleCursorAdapter adapter = new FeedSimpleCursorAdapter(context, R.layout.feed_list_item,
                cursor, new String[0], new int[0], 0);
        // Each getView call passes a null convertView, so every call inflates a fresh row; one
        // parent can serve both calls.
        FrameLayout parent = new FrameLayout(context);
        View wide = adapter.getView(0, null, parent);
        View tall = adapter.getView(1, null, parent);
        View thumbnail = wide.findViewById(R.id.feed_image_view);
        // The long side becomes 160 dp and the short side 120 dp. For example, 800 by 600 gives
        // 160 by 120 dp for the wide row, and 600 by 800 gives 120 by 160 dp for the tall one.
        assertEquals(Utils.dpToPx(160, context), thumbnail.getLayoutParams().width);
        assertEquals(Utils.dpToPx(120, context), thumbnail.getLayoutParams().height);
        thumbnail = tall.findViewById(R.id.feed_image_view);
        assertEquals(Utils.dpToPx(120, context), thumbnail.getLayoutParams().width);
        assertEquals(Utils.dpToPx(160, context), thumbnail.getLayoutParams().height);
        // 空白文字不显示
        assertEquals(View.GONE, wide.findViewById(R.id.feed_text_view).getVisibility());
        assertEquals("你好", text(tall, R.id.feed_text_view));
        // Midnight UTC on the second day shows as 08:00, so the time is formatted in GMT+8 as
        // month-day hour:minute.
        assertEquals("01-02 08:00", text(wide, R.id.feed_time_view));
    }

    @Test
    public void favorRowTellsHowLongAgo() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "avatarurl", "nikename", "date",
                "thumbnailurl"});
        long now = System.currentTimeMillis();
        // The ages are 30 seconds, 5 minutes, 90 minutes and 25 hours, all counted back from one
        // captured now so they cannot drift between rows.
        long[] ago = {30000L, 5 * 60000L, 90 * 60000L, 25 * 3600000L};
        for (int i = 0; i < ago.length; i++) {
            cursor.addRow(new Object[]{i, null, "甲", now - ago[i], null});
        }
        SimpleCursorAdapter adapter = new FavorSimpleCursorAdapter(context,
                R.layout.favor_list_item, cursor, new String[0], new int[0], 0);
        // Under a minute reads as just now; otherwise whole minutes, hours or days are shown,
        // rounded down. So 90 minutes reads as 1 hour and 25 hours as 1 day.
        String[] expected = {"刚刚", "在5分钟前", "在1小时前", "在1天前"};
        for (int i = 0; i < expected.length; i++) {
            // The same "liked your photo" suffix follows each label directly, with no space in
            // between.
            assertEquals(expected[i] + "喜欢了你的照片",
                    text(adapter.getView(i, null, new FrameLayout(context)), R.id.favor_date));
        }
    }
}
