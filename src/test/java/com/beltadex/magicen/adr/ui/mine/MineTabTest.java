/*
 * Runs each mine tab job end to end inside Robolectric: open the app, tap through to a screen,
 * act, then check the toast, the views and where the result is kept. Login is checked through
 * UserSession, settings through CoreConfig, and tickets through the server's stored list that
 * feedback() reads by reflection. failedLoginReplyShowsTheServerMessage points the API base URL at
 * its own local HttpServer.
 */
package com.beltadex.magicen.adr.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.ui.WebEmbedActivity;
import com.beltadex.magicen.adr.ui.user.LogOffAccountActivity;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.ui.vip.MyVipActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The mine tab's jobs, from the running app's mine tab against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends AppSteps {

    /** The tickets the replacement server has stored from api/feedback/ins/1. */
    @SuppressWarnings("unchecked")
    private static List<String> feedback() {
        // Reaches the server object's private api field, then that object's private feedback list,
        // by reflection; each stored JsonObject becomes content|model, matching the strings the
        // tests build with Build.BRAND and Build.MODEL.
        try {
            Field apiField = server().getClass().getDeclaredField("api");
            apiField.setAccessible(true);
            Object api = apiField.get(server());
            Field listField = api.getClass().getDeclaredField("feedback");
            listField.setAccessible(true);
            List<String> out = new ArrayList<>();
            // The list is copied inside a block synchronized on the api object and the copy is
            // returned, so waitFor polls a snapshot rather than the live list.
            synchronized (api) {
                for (JsonObject f : (List<JsonObject>) listField.get(api)) {
                    out.add(f.get("content").getAsString() + "|" + f.get("model").getAsString());
                }
            }
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void mineTabShowsTheUserAndLearnTotals() throws Exception {
        UserInfo user = loginFreshUser();
        // Marking one word learned before the tab opens is what makes the learned-words total read
        // 1, while the days total stays 0.
        MineTabTest.<Messages.BOOL_OBJ>await(cb -> ApiRequests.updateWordStatus("b1", 1, "w_apple", cb));
        Activity mine = openMineTab();
        waitFor(() -> text(mine, R.id.tv_learn_words).equals("1"));
        assertEquals(user.getNickName(), text(mine, R.id.tv_user_name));
        assertEquals("0", text(mine, R.id.tv_learn_days));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_account_vip).getVisibility());
    }

    @Test
    public void qqLoginNeedsTheAgreementThenSignsInAndTheMineTabShowsTheUser() throws Exception {
        Activity mine = openMineTab();
        tap(mine, R.id.rl_user_info);
        UserLoginActivity login = next(mine, UserLoginActivity.class);

        // QQ login is refused with a toast until the agreement checkbox is ticked.
        tap(login, R.id.ll_QQ_login);
        assertEquals("你需要先同意下方的服务协议，再进行登录", ShadowToast.getTextOfLatestToast());
        tap(login, R.id.iv_login_check);
        // After ticking, WeChat login still fails with a toast and leaves the session logged out,
        // so only QQ completes a sign-in here.
        tap(login, R.id.ll_wechat_login);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn());

        tap(login, R.id.ll_QQ_login);
        // The login screen finishes itself after a successful sign-in, so isFinishing is the
        // signal that UserSession holds the user and a credential.
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        UserInfo user = UserSession.getUser();
        assertTrue(user.getNickName().startsWith("QQ用户"));
        assertNotNull(UserSession.getCredential());
        // The tab shows the new name only after backToMain pauses and resumes it, as happens on
        // returning from the login screen.
        backToMain();
        assertEquals(user.getNickName(), text(mine, R.id.tv_user_name));
    }

    @Test
    public void failedLoginReplyShowsTheServerMessage() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // Every path gets an HTTP 200 reply whose JSON body carries a code and a message; the
            // toast must show that message, so the failure is read from the body.
            byte[] body = "{\"code\":\"40001\",\"message\":\"登录参数错误\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        try {
            // Set before the login screen is built, which the test relies on to send its requests
            // to this server.
            System.setProperty("api.base.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
            UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
            tap(login, R.id.iv_login_check);
            tap(login, R.id.ll_QQ_login);
            waitFor(() -> "登录参数错误".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(UserSession.isLoggedIn());
            assertFalse(login.isFinishing());
        } finally {
            // stop(0) closes the server at once, and doing it in finally frees the port even when
            // an assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void logoutFromSettingsLeavesTheTabLoggedOut() throws Exception {
        loginFreshUser();
        Activity mine = openMineTab();
        // Logged in, the user-info row opens SettingsActivity rather than the login screen it
        // opens when logged out.
        tap(mine, R.id.rl_user_info);
        SettingsActivity settings = next(mine, SettingsActivity.class);
        tap(settings, R.id.settings_logout_layout);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertFalse(UserSession.isLoggedIn());

        // On returning, the tab falls back to the logged-out label, a zero learned total and the
        // default avatar.
        backToMain();
        assertEquals("点击登录", text(mine, R.id.tv_user_name));
        assertEquals("0", text(mine, R.id.tv_learn_words));
        SimpleDraweeView avatar = mine.findViewById(R.id.sdv_user_avatar);
        // The avatar is checked through the Fresco controller's string, which holds a res URI with
        // a resource id; the next line confirms that id names ic_default_avatar.
        assertTrue(avatar.getController().toString().contains("res:///2131230977"));
        assertEquals("ic_default_avatar", app.getResources().getResourceEntryName(2131230977));
    }

    @Test
    public void logOffWaitsForTheCheckboxThenFilesTheTicketAndLogsOut() throws Exception {
        UserInfo user = loginFreshUser();
        Activity mine = openMineTab();
        tap(mine, R.id.ll_setting);
        SettingsActivity settings = next(mine, SettingsActivity.class);
        tap(settings, R.id.settings_logOffAccount_layout);
        LogOffAccountActivity logOff = next(settings, LogOffAccountActivity.class);

        View button = logOff.findViewById(R.id.tv_logoff_account);
        // The log-off button stays disabled until the confirmation checkbox is checked, and
        // setting it in code is enough to enable it.
        assertFalse(button.isEnabled());
        ((CheckBox) logOff.findViewById(R.id.checkBox_log_off)).setChecked(true);
        assertTrue(button.isEnabled());
        tap(logOff, R.id.tv_logoff_account);
        assertEquals(View.VISIBLE, logOff.findViewById(R.id.rl_logoff_success).getVisibility());
        assertEquals(View.GONE, logOff.findViewById(R.id.log_off_hint).getVisibility());
        assertFalse(UserSession.isLoggedIn());
        // Log-off is filed as a feedback ticket whose content is a bracketed tag with the user id,
        // and whose model field holds the brand and model.
        String ticket = "【账号注销】（" + user.getUserId() + "）|" + Build.BRAND + " " + Build.MODEL;
        waitFor(() -> feedback().contains(ticket));
    }

    @Test
    public void membershipPageShowsRightsAndAnUnpaidPaymentChangesNothing() throws Exception {
        loginFreshUser();
        Activity mine = openMineTab();
        tap(mine, R.id.ll_open_vip);
        MyVipActivity vip = next(mine, MyVipActivity.class);
        RecyclerView rights = vip.findViewById(R.id.rv_admire_list);
        // Waits for both the three options and the nickname before checking the starting state: no
        // membership and a total of 18.00.
        waitFor(() -> rights.getAdapter().getItemCount() == 3 && text(vip, R.id.tv_vip_user_nickname).equals("小明"));
        assertEquals("您还不是会员", text(vip, R.id.tv_vip_endTime));
        assertEquals("18.00", text(vip, R.id.tv_totalMoney));

        // Selecting option 1 sets the total to 45.00 while its row still shows the 90.00 original
        // price.
        tap(row(rights, 1));
        assertEquals("45.00", text(vip, R.id.tv_totalMoney));
        assertEquals("90.00", ((TextView) row(rights, 1).findViewById(R.id.list_item_vip_orig_price)).getText());
        tap(vip, R.id.rl_pay_weichat);
        assertEquals(View.VISIBLE, vip.findViewById(R.id.iv_pay_wechat_select).getVisibility());

        // With WeChat picked, the pay tap ends in the unfinished-payment toast, and neither the
        // screen nor the stored user's expireAt of 0 changes.
        tap(vip, R.id.tv_pay);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals("您还不是会员", text(vip, R.id.tv_vip_endTime));
        assertEquals(0, UserSession.getUser().getExpireAt());
    }

    @Test
    public void feedbackWaitsForTextThenSendsTypeTextAndDevice() throws Exception {
        Activity mine = openMineTab();
        tap(mine, R.id.ll_feedback);
        FeedbackActivity feedback = next(mine, FeedbackActivity.class);
        // Commit stays disabled until there is content; the ticket that is sent has the advice
        // type's bracketed tag followed by the text as its content.
        assertFalse(feedback.findViewById(R.id.feedback_commit).isEnabled());
        tap(feedback, R.id.rb_feedback_advice);
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望多一些电影");
        assertTrue(feedback.findViewById(R.id.feedback_commit).isEnabled());
        tap(feedback, R.id.feedback_commit);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        waitFor(() -> feedback().contains("【产品建议】希望多一些电影|" + Build.BRAND + " " + Build.MODEL));
    }

    @Test
    public void settingsAreStoredAndShownAgain() throws Exception {
        Activity mine = openMineTab();
        tap(mine, R.id.ll_setting);
        SettingsActivity settings = next(mine, SettingsActivity.class);
        // Pronunciation starts as US and is changed to UK in a dialog found by its fragment tag;
        // each of the three switches is then pressed once.
        assertEquals("美式", text(settings, R.id.tv_pron_type));
        tap(settings, R.id.settings_pronunciation_layout);
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("PronunciationDialog");
        dialog.getDialog().findViewById(R.id.tv_uk_pron).performClick();
        press(settings.findViewById(R.id.settings_auto_pronunciation));
        press(settings.findViewById(R.id.settings_practiceSound));
        press(settings.findViewById(R.id.settings_network));
        assertEquals("英式", text(settings, R.id.tv_pron_type));
        assertFalse(CoreConfig.isPronOnUS(app));
        assertFalse(CoreConfig.isAutoPronunciation(app));
        assertFalse(CoreConfig.isPracticeSound(app));
        assertTrue(CoreConfig.isPlayOnMobile(app));

        // A second SettingsActivity shows the same values, so they were kept in CoreConfig and not
        // only in the first screen's views.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("英式", text(again, R.id.tv_pron_type));
        assertFalse(((Switch) again.findViewById(R.id.settings_auto_pronunciation)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.settings_practiceSound)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.settings_network)).isChecked());
    }

    @Test
    public void clearCacheShowsTheSizeThenZero() throws Exception {
        // One 3 * 1024 = 3072-byte file under the cache dir's image_cache folder makes the size
        // label read 3.0KB; after clearing, it reads 0 B and the folder is gone.
        File images = new File(app.getCacheDir(), "image_cache");
        images.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(images, "a.img"))) {
            out.write(new byte[3 * 1024]);
        }
        Activity mine = openMineTab();
        tap(mine, R.id.ll_setting);
        SettingsActivity settings = next(mine, SettingsActivity.class);
        waitFor(() -> text(settings, R.id.settings_cache_name).equals("3.0KB"));
        tap(settings, R.id.settings_cache_layout);
        waitFor(() -> "缓存清理成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0 B", text(settings, R.id.settings_cache_name));
        assertFalse(images.exists());
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensAgreementAndPrivacy() throws Exception {
        Activity mine = openMineTab();
        tap(mine, R.id.ll_setting);
        SettingsActivity settings = next(mine, SettingsActivity.class);
        tap(settings, R.id.settings_aboutus_layout);
        AboutUsActivity about = next(settings, AboutUsActivity.class);
        assertEquals("v1.3.5", text(about, R.id.tv_app_version));
        tap(about, R.id.rl_user_agreement);
        // Both entries start WebEmbedActivity; the agreement is told apart by its webTitle extra
        // and the privacy page by where its targetUrl ends.
        assertEquals("用户服务协议", next(about, WebEmbedActivity.class).getIntent().getStringExtra("webTitle"));
        tap(about, R.id.rl_privacy_policy);
        WebEmbedActivity privacy = next(about, WebEmbedActivity.class);
        assertTrue(privacy.getIntent().getStringExtra("targetUrl").endsWith("/web/privacy.html"));
    }

    @Test
    public void rateEntryOpensTheAppStorePage() throws Exception {
        Activity mine = openMineTab();
        tap(mine, R.id.ll_favourable_comment);
        Intent market = shadowOf(app).getNextStartedActivity();
        // The rate entry starts an ACTION_VIEW intent for the market details URI built from this
        // app's own package name.
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
    }
}
