/*
 * Opens ShareActivity from tab 3, row 0 of the me list, then clicks each share button. Each send
 * is checked through what the SDK classes record: WXAPIFactory.sentReqs for WeChat, and Tencent's
 * last target and bundle for QQ. The QR code button must start QrcodeActivity.
 */
package im.xinsheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTabHostShadow.class)
public class ShareActivityTest {

    @Test
    public void meShareSendsToWeChatAndQQAndOpensQrcode() throws Exception {
        TabRow.open(3, R.id.me_list_view, 0);
        ShareActivity share = (ShareActivity) TabRow.next();
        share.findViewById(R.id.setting_shares_wechat_friends).performClick();
        share.findViewById(R.id.setting_shares_wechat_circle).performClick();
        // The last two requests are the friends and circle clicks, in click order.
        List<SendMessageToWX.Req> sent = WXAPIFactory.sentReqs;
        SendMessageToWX.Req friend = sent.get(sent.size() - 2), timeline = sent.get(sent.size() - 1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        assertTrue(friend.message.mediaObject.text.startsWith("推荐一款帮助听障人士交流的应用：心声"));
        // The session message's text is reused as the timeline message's description.
        assertEquals(friend.message.mediaObject.text, timeline.message.description);

        share.findViewById(R.id.setting_shares_qq_friends).performClick();
        // QQ friends record the target "qq" and Qzone records "qzone"; each bundle carries the
        // link or image URL.
        assertEquals("qq", Tencent.getLastShareTarget());
        assertEquals("https://xinsheng.example.org/", Tencent.getLastShare().getString("targetUrl"));
        share.findViewById(R.id.setting_shares_qq_circle).performClick();
        assertEquals("qzone", Tencent.getLastShareTarget());
        assertEquals("https://xinsheng.example.org/icon.png",
                Tencent.getLastShare().getStringArrayList("imageUrl").get(0));

        share.findViewById(R.id.setting_shares_qrcode).performClick();
        assertTrue(TabRow.next() instanceof QrcodeActivity);
    }
}
