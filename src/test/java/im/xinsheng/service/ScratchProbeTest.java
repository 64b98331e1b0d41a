package im.xinsheng.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class ScratchProbeTest extends ServiceTestBase {
    @Test
    public void favorUncached() {
        String feedId = server.addFeed(server.login("other")[0], "photo", new byte[]{1}, 640, 480);
        Intent i = run(FavorService.class, new Intent(FavorService.POST_FAVOR_ACTION).putExtra("feedId", feedId).putExtra("favorCount", 0));
        System.out.println("PROBE state " + i.getIntExtra("state", -5));
    }
}
