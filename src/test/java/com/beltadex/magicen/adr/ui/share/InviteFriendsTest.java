/*
 * Drives the app from launch to the Mine tab, taps the invite row, picks Moments in the share
 * sheet and checks the message the WeChat SDK hands to WeChat. AppFlows supplies the installed
 * WeChat, the opened screen, the pick in the sheet and the sent request, and the test server
 * supplies the share link.
 */
package com.beltadex.magicen.adr.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "Invite friends" on the Mine tab shares the config's share link through the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InviteFriendsTest extends AppFlows {

    @Test
    public void mineTabSharesTheAppLinkToMoments() throws Exception {
        startApp();
        // WeChat is installed before any share, so the SDK finds a WeChat package signed with the
        // certificate it checks.
        installWeChat();
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class), "首页");
        main.findViewById(R.id.nav_item_mine).performClick();
        // The Mine tab builds its views after the click, so the invite row is looked up only once
        // it exists.
        waitFor(() -> main.findViewById(R.id.ll_invite_friends) != null);

        main.findViewById(R.id.ll_invite_friends).performClick();
        pick(main, R.id.dialog_share_wechat_find);
        Bundle req = weChatRequest(main);

        // Scene 1 is the Moments timeline in the SDK's request, and the link is the test server's
        // base URL plus web/share.html.
        assertEquals(1, req.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertEquals("学英语背单词神器", req.getString("_wxobject_title"));
        assertEquals("美剧听单词-刷视频学英语，快来一起学习吧！", req.getString("_wxobject_description"));
        assertEquals(server().getBaseUrl() + "web/share.html", req.getString("_wxwebpageobject_webpageUrl"));
        assertTrue(req.getByteArray("_wxobject_thumbdata").length > 0);
    }
}
