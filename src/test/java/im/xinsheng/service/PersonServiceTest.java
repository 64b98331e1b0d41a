/*
 * Runs PersonService by action string with a userId extra. It saves the profile held in MyApp and
 * reads it back as JSON, lists another user's feeds, and reports a user twice. The states are
 * plain numbers: 1 on success, 2 with the token set to "expired", 3 with the server stopped, and 7
 * for a second report of the same user.
 */
package im.xinsheng.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Test;

import im.xinsheng.MyApp;
import im.xinsheng.data.PersonInfo;

public class PersonServiceTest extends ServiceTestBase {

    private Intent person(String action, String userId) {
        return run(PersonService.class, new Intent(action).putExtra("userId", userId));
    }

    @Test
    public void savedInfoIsLoadedBack() {
        MyApp.setGender("女");
        MyApp.setAge(30);
        MyApp.setHearing("全聋");
        MyApp.setLocation("北京");
        // Save passes no userId, yet the later read for me[0] returns the saved values, so the
        // service saves for the user signed in through MyApp.
        assertEquals(1, person("im.xinsheng.savepersoninfo", null).getIntExtra("state", 0));
        Intent got = person("im.xinsheng.getpersoninfo", me[0]);
        assertEquals(1, got.getIntExtra("state", 0));
        // result holds the profile as JSON, read back into PersonInfo with Gson.
        PersonInfo info = new Gson().fromJson(got.getStringExtra("result"), PersonInfo.class);
        assertEquals(30, info.getAge());
        assertEquals("北京", info.getLocation());
    }

    @Test
    public void personFeedsAndReportTwice() throws Exception {
        String other = server.login("other")[0];
        server.addFeed(other, "theirs", new byte[]{1}, 640, 480);
        server.addFeed(me[0], "mine", new byte[]{1}, 640, 480);
        Intent feeds = person("im.xinsheng.getpersonfeeds", other);
        assertEquals(1, feeds.getIntExtra("type", 0));
        // Only the other user's feed is listed, with type 1; result is a JSON array of feed
        // objects.
        assertEquals("theirs", new JSONArray(feeds.getStringExtra("result")).getJSONObject(0).getString("text"));
        assertEquals(1, feeds.getIntExtra("state", 0));

        assertEquals(1, person("im.xinsheng.reportperson", other).getIntExtra("state", 0));
        assertEquals(7, person("im.xinsheng.reportperson", other).getIntExtra("state", 0));
    }

    @Test
    public void expiredTokenAndServerDown() throws Exception {
        MyApp.setmXinshengToken("expired");
        assertEquals(2, person("im.xinsheng.getpersoninfo", me[0]).getIntExtra("state", 0));
        assertEquals(2, person("im.xinsheng.reportperson", me[0]).getIntExtra("state", 0));
        server.stop();
        assertEquals(3, person("im.xinsheng.savepersoninfo", null).getIntExtra("state", 0));
        assertEquals(3, person("im.xinsheng.getpersonfeeds", me[0]).getIntExtra("state", 0));
    }
}
