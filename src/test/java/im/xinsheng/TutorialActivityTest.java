/*
 * Opens the tutorial list under the discovery tab through TabRow and clicks its last row. It then
 * checks that the web screen that opens shows that row's title and loads that row's page address.
 * The tab host runs with RealTabHostShadow.
 */
package im.xinsheng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTabHostShadow.class)
public class TutorialActivityTest {

    @Test
    public void discoveryTutorialRowOpensItsPageInTheWebScreen() throws Exception {
        TabRow.open(2, R.id.discovery_list_view, 0);
        ListView list = (ListView) TabRow.next().findViewById(R.id.tutorial_list);
        // the last row: the three arrays must be as long as the list
        shadowOf(list).performItemClick(list.getCount() - 1);

        // The activity started by the click must be a WebViewActivity, or this cast fails the
        // test.
        WebViewActivity page = (WebViewActivity) TabRow.next();
        assertEquals("圈子使用教程", ((TextView) page.findViewById(R.id.webview_title)).getText().toString());
        assertEquals("https://xinsheng.example.org/tutorials/circle.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
