/*
 * Runs UserService with the qqOpenId and qqToken extras for the same open id the base class logged
 * in. UserService must store the server's id and a token that FeedService accepts, and must report
 * STATE_OUT_TIME once the server is stopped.
 */
package im.xinsheng.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import im.xinsheng.MyApp;

public class UserServiceTest extends ServiceTestBase {

    @Test
    public void qqLoginKeepsTheServersIdAndToken() throws Exception {
        Intent login = new Intent().putExtra("qqOpenId", "me").putExtra("qqToken", "qq");
        assertEquals(UserService.STATE_OK, run(UserService.class, login).getIntExtra("state", 0));
        assertEquals(me[0], MyApp.getmXinShengId());
        // FeedService succeeding shows that the token UserService stored is accepted by the
        // server.
        assertEquals(FeedService.STATE_OK, run(FeedService.class, FeedService.GET_FEEDS_ACTION).getIntExtra("state", 0));

        server.stop();
        assertEquals(UserService.STATE_OUT_TIME, run(UserService.class, login).getIntExtra("state", 0));
    }
}
