/*
 * Shares a program through the share sheet and the WeChat SDK twice: from the player as a web link
 * to a friend, and from a movie's detail page as an image to Moments. A third test empties the
 * config's share link and checks that the player then starts no share screen. Each test starts the
 * app, installs WeChat, opens the screen with a programId extra and waits for known text before
 * tapping share.
 */
package com.beltadex.magicen.adr.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.beltadex.magicen.adr.cache.DataCache;
import com.beltadex.magicen.adr.ui.video.VideoDetailActivity;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A program shared from the player (a link) and from a movie's detail page (a card with the
 * QR code from api/share/data/1), through the share sheet to the real WeChat SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareProgramTest extends AppFlows {

    @Test
    public void playerSharesTheProgramLinkToAWeChatFriend() throws Exception {
        startApp();
        installWeChat();
        VideoEnglishActivity player = open(VideoEnglishActivity.class,
                new Intent(app, VideoEnglishActivity.class).putExtra("programId", "p101"), "早上好！能给我来杯咖啡吗？");

        player.findViewById(R.id.iv_prog_share).performClick();
        pick(player, R.id.dialog_share_wechat);
        Bundle req = weChatRequest(player);

        // Scene 0 is a chat with a friend. The title comes from program p101, and the link, as in
        // the invite test, is the server's web/share.html.
        assertEquals(0, req.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertEquals("咖啡店点单", req.getString("_wxobject_title"));
        assertEquals("发现一个有趣的英语视频，快来看看吧！", req.getString("_wxobject_description"));
        assertEquals(server().getBaseUrl() + "web/share.html", req.getString("_wxwebpageobject_webpageUrl"));
        assertTrue(req.getByteArray("_wxobject_thumbdata").length > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailPageSharesTheCardWithItsQrCodeToMoments() throws Exception {
        startApp();
        installWeChat();
        // The card's images load through Fresco, which has to run with native code off here while
        // native graphics render the card.
        frescoWithoutNativeCode();
        VideoDetailActivity detail = open(VideoDetailActivity.class,
                new Intent(app, VideoDetailActivity.class).putExtra("programId", "m201"), "小镇时光");

        detail.findViewById(R.id.iv_prog_share).performClick();
        pick(detail, R.id.dialog_share_wechat_find);
        // The share host starts only after the card is drawn, and weChatRequest takes the next
        // started activity without waiting, so the test waits for that start first.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Bundle req = weChatRequest(detail);

        assertEquals(1, req.getInt("_wxapi_sendmessagetowx_req_scene"));
        // The message is an image object, not a web page: its bytes are the rendered card with its
        // QR code.
        assertEquals("com.tencent.mm.sdk.openapi.WXImageObject", req.getString("_wxobject_identifier_"));
        assertTrue(req.getByteArray("_wximageobject_imageData").length > 0);
    }

    @Test
    public void withoutAShareLinkThePlayerSharesNothing() throws Exception {
        startApp();
        installWeChat();
        // The link is set after startApp has loaded the config and before the player opens, so the
        // player reads the empty link.
        DataCache.getInstance().getAppConfig().setShareLink("");
        VideoEnglishActivity player = open(VideoEnglishActivity.class,
                new Intent(app, VideoEnglishActivity.class).putExtra("programId", "p101"), "早上好！能给我来杯咖啡吗？");

        player.findViewById(R.id.iv_prog_share).performClick();
        pick(player, R.id.dialog_share_wechat);
        shadowOf(Looper.getMainLooper()).idle();

        // Idling the looper lets any deferred start run, and null shows the share host was never
        // launched.
        assertNull(shadowOf(player).getNextStartedActivity());
    }
}
