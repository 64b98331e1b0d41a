/*
 * Runs GetFavorsService for one favor that another user left on my feed. The count action stores 1
 * in MyApp. The list action stores the favor row and sets the count back to 0. A later count stays
 * 0, so favors already listed are not counted again.
 */
package im.xinsheng.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;

import im.xinsheng.MyApp;
import im.xinsheng.adapter.FavorContract;

public class GetFavorsServiceTest extends ServiceTestBase {

    @Test
    public void countOfNewFavorsThenTheListResetsIt() {
        String other = server.login("other")[0];
        server.addFavor(other, server.addFeed(me[0], "photo", new byte[]{1}, 640, 480));
        Intent count = run(GetFavorsService.class, GetFavorsService.GET_FAVOR_COUNT_ACTION);
        assertEquals(GetFavorsService.STATE_OK, count.getIntExtra("state", 0));
        assertEquals(1, MyApp.getmFavorCount());

        assertEquals(GetFavorsService.STATE_OK, run(GetFavorsService.class, GetFavorsService.GET_FAVORS_ACTION).getIntExtra("state", 0));
        assertEquals(0, MyApp.getmFavorCount());
        Cursor rows = rows(FavorContract.FAVOR_TABLE_CONTENTURI);
        assertEquals(1, rows.getCount());
        // The server names a user with this fixed prefix followed by the user id.
        assertEquals("QQ用户" + other, text(rows, "nikename"));
        run(GetFavorsService.class, GetFavorsService.GET_FAVOR_COUNT_ACTION);
        assertEquals(0, MyApp.getmFavorCount());
    }

    @Test
    public void expiredTokenAndServerDown() throws Exception {
        MyApp.setmXinshengToken("expired");
        // An expired token on the list action reports GetFavorsService.ERROR; a stopped server on
        // the count action reports STATE_OUT_TIME.
        assertEquals(GetFavorsService.ERROR, run(GetFavorsService.class, GetFavorsService.GET_FAVORS_ACTION).getIntExtra("state", 0));
        server.stop();
        assertEquals(GetFavorsService.STATE_OUT_TIME, run(GetFavorsService.class, GetFavorsService.GET_FAVOR_COUNT_ACTION).getIntExtra("state", 0));
    }
}
