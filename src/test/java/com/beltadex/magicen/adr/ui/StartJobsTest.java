/*
 * Runs the app's start-up jobs the way a device would, with Robolectric building each screen and
 * the replacement backend answering requests. Most tests call agreedStart, which sets up push and
 * then waits until the config and channels have loaded. Each later screen is built from the intent
 * the previous one started, and startedInRealTime lets timers such as the splash countdown run.
 * Tests that change the config do it on the DataCache copy after start-up and before building the
 * screen that reads it. The upgrade test runs its own backend, chosen by a system property, and
 * restores both in finally.
 */
package com.beltadex.magicen.adr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.AppTestSupport;
import com.beltadex.magicen.adr.MagicEnglishApplication;
import com.beltadex.magicen.adr.Screens;
import com.beltadex.magicen.adr.adapter.config.TtSdkHolder;
import com.beltadex.magicen.adr.cache.ChannelCache;
import com.beltadex.magicen.adr.cache.DataCache;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.downloader.MUDownloadService;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.VersionInfo;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.beltadex.magicen.adr.ui.main.UpgradeActivity;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.ad.helper.AdClickHelper;
import com.beltadex.magicen.adr.service.UpgradeService;
import com.beltadex.magicen.adr.util.FileUtils;
import com.umeng.message.PushAgent;
import com.heytap.mcssdk.dispatch.CommandMessageDispatcher;
import com.heytap.mcssdk.dispatch.StatusMessageDispatcher;
import com.heytap.mcssdk.message.CommandMessage;
import com.heytap.mcssdk.message.BaseMessage;
import com.heytap.mcssdk.callback.MessageCallback;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubserver.BackendServer;

/** The app's start-up jobs: launch, config and channels, push, upgrade, notice and rating, forced re-login. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppTestSupport {
    /**
     * Grants the permissions the splash would otherwise ask for, so no request screen stands
     * between the splash and the main screen.
     */
    private void grantStartPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A start after the user has agreed before: what the Application does in onCreate. */
    private void agreedStart() throws Exception {
        // initPush comes first, then the consent-dependent start; startApp returns only once a
        // config and a non-empty channel list have arrived.
        MagicEnglishApplication.initPush(app);
        startApp();
    }

    @Test
    public void refusingConsentLeavesWithoutStoringIt() {
        // Consent has not been given in this test, so the splash shows the consent dialog, which
        // is found by its fragment tag.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment consent = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("ArgumentDialog");
        consent.getDialog().findViewById(R.id.tv_operate_disagree).performClick();

        assertTrue(splash.isFinishing());
        assertFalse(CoreConfig.isProtocolArgumented(app));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void agreeingStartsTheAppAndWithoutNetworkTheDialogLeaves() throws Exception {
        grantStartPermissions();
        // -1 means there is no active network, so after consent the splash shows its no-network
        // dialog.
        network(-1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("ArgumentDialog"))
                .getDialog().findViewById(R.id.tv_operate_agree).performClick();

        assertTrue(CoreConfig.isProtocolArgumented(app));
        // Agreeing runs the start jobs straight away, which includes starting the download service
        // with the restart action.
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(MUDownloadService.class.getName(), restart.getComponent().getClassName());
        assertEquals("com.magicen.downloadmu.ACTION_RESTART", restart.getAction());
        Dialog noNetwork = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("提示", "请检查手机网络是否正常", "确定"), Screens.texts(noNetwork.getWindow().getDecorView()));
        // The no-network dialog offers only a confirm button; its cancel button is gone.
        assertEquals(View.GONE, noNetwork.findViewById(R.id.cancel).getVisibility());
        noNetwork.findViewById(R.id.submit).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startUpLoadsConfigAndChannelsAndInitialisesTheSdks() throws Exception {
        agreedStart();
        // The values come from the replacement backend's config and channel list; a non-null ad
        // manager shows that the ad SDK was set up during start-up.
        assertEquals("1000000001", DataCache.getInstance().getAppConfig().getAdvertConfig().getGdtAppId());
        assertEquals("推荐", ChannelCache.getChannels().get(0).getName());
        assertNotNull(TtSdkHolder.getAdManager());
        // the network listener restarts the downloads on each change
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper, so the looper is idled before the started service
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.magicen.downloadmu.ACTION_RESTART", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void splashAdCountsDownThenOpensTheMainScreen() throws Exception {
        agreedStart();
        grantStartPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of looper time lets the ad load and the timer show a value; no screen has
        // been started yet at that point.
        idle(1000);
        TextView timer = splash.findViewById(R.id.activity_splash_timer);
        assertFalse(timer.getText().toString().isEmpty());
        assertTrue(Screens.texts(splash.findViewById(R.id.advert_container)).contains("广告"));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Stepping in real time then lets the countdown finish and the main screen open.
        startedInRealTime(splash, MainActivity.class);
    }

    @Test
    public void anAdThatFailsToLoadGoesStraightOn() throws Exception {
        agreedStart();
        AppConfigInfo config = DataCache.getInstance().getAppConfig();
        // Empty position ids on both splash slots make the ad fail to load; the splash must still
        // go on to the main screen.
        config.getAdvertConfig().getSplash().setPosId("");
        config.getAdvertConfig().getSplash().setExtraPosId("");
        grantStartPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        startedInRealTime(splash, MainActivity.class);
    }

    @Test
    public void refusedPermissionsStillGoOn() throws Exception {
        agreedStart();
        // With the splash ad turned off and no permissions granted, only the permission step is
        // being checked.
        DataCache.getInstance().getAppConfig().getAdvertConfig().getSplash().setIsOpen(0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash asks for permissions through a fragment tagged permission_request, which
        // starts the system's request screen.
        Fragment request = splash.getSupportFragmentManager().findFragmentByTag("permission_request");
        String[] asked = request.getArguments().getStringArray("permissions");
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every permission that was asked for comes back denied, in the order asked, and the
        // splash must still reach the main screen.
        request.onRequestPermissionsResult(0x51, asked, denied);
        startedInRealTime(splash, MainActivity.class);
    }

    @Test
    public void aPushedMessageOpensItsProgramThroughTheSplash() throws Exception {
        agreedStart();
        grantStartPermissions();
        // A push body that opens MessagePushActivity; its extra carries p103, which must arrive at
        // the end as the video screen's programId.
        String body = "{\"msg_id\":\"m1\",\"after_open\":\"go_activity\",\"activity\":\""
                + MessagePushActivity.class.getName() + "\",\"extra\":{\"type\":\"1\",\"pi\":\"p103\",\"pt\":\"1\"}}";
        // The broadcast is limited to the app's own package; idling the main looper runs its
        // receiver.
        app.sendBroadcast(new Intent("com.meizu.flyme.push.intent.MESSAGE").setPackage(app.getPackageName())
                .putExtra(PushAgent.EXTRA_BODY, body));
        shadowOf(Looper.getMainLooper()).idle();

        Intent push = shadowOf(app).getNextStartedActivity();
        assertEquals(MessagePushActivity.class.getName(), push.getComponent().getClassName());
        MessagePushActivity pushScreen = Robolectric.buildActivity(MessagePushActivity.class, push).setup().get();
        // The push screen hands on to the splash, and the message travels from there to the main
        // screen.
        Intent splashIntent = shadowOf(pushScreen).getNextStartedActivity();
        // The splash ad is turned off so the splash goes straight to the main screen.
        DataCache.getInstance().getAppConfig().getAdvertConfig().getSplash().setIsOpen(0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startedInRealTime(splash, MainActivity.class)).setup().get();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The main screen may start other screens first, so started intents are read until the
        // video screen turns up.
        while (opened != null && !VideoEnglishActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("p103", opened.getStringExtra("programId"));
    }

    @Test
    public void heytapDispatchersHandOnTheirOwnTypeOnly() {
        // Both dispatchers get the same CommandMessage; only the command dispatcher may pass it to
        // the callback, so the list must end up holding just that one message.
        java.util.List<BaseMessage> handled = new java.util.ArrayList<>();
        MessageCallback callback = new MessageCallback() {
            @Override
            public void handle(Context context, CommandMessage message) {
                handled.add(message);
            }

            @Override
            public void handle(Context context, com.heytap.mcssdk.message.SptDataMessage message) {
                handled.add(message);
            }

            @Override
            public void handle(Context context, com.heytap.mcssdk.message.StatusMessage message) {
                handled.add(message);
            }
        };
        CommandMessage command = new CommandMessage();
        new CommandMessageDispatcher().dispatch(app, command, callback);
        new StatusMessageDispatcher().dispatch(app, command, callback);
        assertEquals(java.util.Collections.singletonList(command), handled);
    }

    @Test
    public void offeredUpgradeDownloadsThePackage() throws Exception {
        // The upgrade version is set before this second backend starts, and is cleared in finally
        // along with stopping this server.
        System.setProperty("server.upgrade.version", "9.9.9");
        BackendServer upgrading = BackendServer.start(0);
        try {
            // The app is pointed at this server and the statics are cleared, so start-up loads its
            // config from here rather than from the shared server.
            System.setProperty("api.base.url", upgrading.getBaseUrl());
            resetStatics();
            agreedStart();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The main screen offers the upgrade by starting UpgradeActivity at once.
            Intent upgrade = shadowOf(main).getNextStartedActivity();
            assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
            UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
            // Installs from unknown sources are allowed here, so tapping update starts the
            // download instead of opening the settings screen.
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            screen.findViewById(R.id.tv_update).performClick();

            Intent download = shadowOf(app).getNextStartedService();
            // Other services, such as the download restart, may have started during start-up; they
            // are skipped until UpgradeService is found.
            while (!UpgradeService.class.getName().equals(download.getComponent().getClassName())) {
                download = shadowOf(app).getNextStartedService();
            }
            // The intent service is run by hand; it must write the package into the apk directory
            // and start the installer with the package-archive type.
            Robolectric.buildIntentService(UpgradeService.class, download).handleIntent();
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(new File(FileUtils.getSubDirectory(app, "apk"), "app-upgrade.apk").length() > 0);
        } finally {
            upgrading.stop();
            System.clearProperty("server.upgrade.version");
        }
    }

    @Test
    public void noticeShowsOnceAndRatePromptAfterEnoughClicks() throws Exception {
        agreedStart();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the notice's button stores the notice id "1", so the notice is not shown again.
        DialogFragment notice = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NoticeDialog");
        notice.getDialog().findViewById(R.id.rl_i_know).performClick();
        assertEquals("1", CoreConfig.getNoticeId(app));

        // With 21 clicks recorded, the next main screen shows the rate dialog and not the notice,
        // because the notice's id is already stored.
        AdClickHelper.clickCount = 21;
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("NoticeDialog"));
        Dialog rate = ShadowDialog.getLatestDialog();
        // Confirming stores the favourable-comment flag and opens a VIEW intent.
        rate.findViewById(R.id.submit).performClick();
        assertTrue(CoreConfig.isFavourableComment(app));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void noticeBodyIsAllAfterTheFirstSeparatorAndOneWithoutIsSkipped() throws Exception {
        agreedStart();
        // The prompt is an id, an underscore, then the body: for "2_详见 help_center" the body is
        // everything after the first underscore, so the underscore inside help_center stays.
        DataCache.getInstance().getAppConfig().setNoticePrompt("2_详见 help_center");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment notice = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NoticeDialog");
        assertEquals("详见 help_center", ((TextView) notice.getDialog().findViewById(R.id.tv_notice_desc)).getText().toString());

        // A prompt with no underscore is not shown at all.
        DataCache.getInstance().getAppConfig().setNoticePrompt("欢迎使用");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("NoticeDialog"));
    }

    @Test
    public void upgradeReturningFromSettingsWithoutTheRightLetsTheUserTapAgain() {
        // Built without any start-up: a forced version with a URL, passed to the screen in its
        // intent.
        VersionInfo version = new VersionInfo();
        version.setForce(1);
        version.setUrl("http://127.0.0.1/app.apk");
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class,
                new Intent(app, UpgradeActivity.class).putExtra("versionInfo", version)).setup().get();
        View update = screen.findViewById(R.id.tv_update);
        // Without the install right, the tap opens the unknown-sources settings screen.
        update.performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        // Coming back cancelled starts nothing and leaves update enabled; after a second tap the
        // right is granted, and the OK result starts UpgradeService.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(update.isEnabled());
        update.performClick();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(UpgradeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aReplacedCredentialAsksToLogInAgain() throws Exception {
        agreedStart();
        Map<String, Messages.USER_INFO> users = new HashMap<>();
        // The same open id logs in twice, and the second login replaces the first login's
        // credential on the server.
        for (String round : new String[]{"first", "second"}) {
            users.put(round, await(cb -> ApiRequests.loginWithThirdParty("2", "open-relogin", "小红", null, cb)));
        }
        // The session keeps the first credential, which is now stale.
        UserSession.setUser(users.get("first").data);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Screens the main screen started while opening are cleared, so the next one read is the
        // login screen.
        shadowOf(main).clearNextStartedActivities();
        // A request with a null callback; the rejected stale credential is answered by a re-login
        // AlertDialog.
        ApiRequests.getUserInfo(null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog relogin = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog logs the user out and starts UserLoginActivity.
        relogin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserSession.isLoggedIn());
        assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
