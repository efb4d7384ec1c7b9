/*
 * Tests MainActivity's home tab pages: module tabs, load-more, the level filter, "换一批", banner web
 * pages, ad placements, retry and banner timing. openMain builds the activity through an
 * ActivityController kept in controller. page, list and row reach a pager page's fragment view,
 * the RecyclerView inside its PtrRecyclerView, and a laid-out row by adapter position; page and
 * row return null before those exist. until polls a condition, running 50 ms of the main looper
 * before each check. Ad tests edit the cached app config before openMain, and pointAt swaps the
 * server address between requests.
 */
package com.beltadex.magicen.adr.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltadex.magicen.adr.AppTestSupport;
import com.beltadex.magicen.adr.Screens;
import com.beltadex.magicen.adr.cache.DataCache;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.AssetLevel;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.SubjectInfo;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.RetrofitClient;
import com.beltadex.magicen.adr.ui.WebEmbedActivity;
import com.beltadex.magicen.adr.ui.main.adapter.MainFeedAdapter;
import com.beltadex.magicen.adr.ui.main.adapter.MainPageStateAdapter;
import com.beltadex.magicen.adr.ui.video.VideoDetailActivity;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.widgets.banner.BannerView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The home tab (module tabs, level filter, 换一批, web pages and its ads) against the replacement
 * server, from MainActivity as the program opens it after start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFeedTest extends AppTestSupport {

    /**
     * Kept so a test can pause and resume the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Test
    public void browsesModulesBannersSubjectsAndProgramsToTheEnd() throws Exception {
        startApp();
        openMain();
        assertEquals(Arrays.asList("推荐", "学英语", "生活", "电影", "美剧"), Screens.texts(main.findViewById(R.id.main_tabs)));
        // Page 0 is the "推荐" tab; the waits below go through its fragment view.
        View page = page(0);
        until(() -> Screens.texts(page).contains("学英语·精选"));
        assertTrue(Screens.texts(page).containsAll(Arrays.asList("家庭英语小课堂", "关于本应用", "咖啡店点单")));
        // The server's config has the home placements closed: banner and three subjects, no ad row.
        assertEquals(4, list(0).getAdapter().getItemCount());
        // The banner shows three pages, with no ad among them.
        assertEquals(3, ((BannerView<?>) row(0, 0)).getCount());

        // Load-more: the second subject page, then the programs by cursor until an empty page.
        PtrRecyclerView ptr = page.findViewById(R.id.main_feed_list);
        View spinner = ptr.findViewById(R.id.footer_progress);
        // Rows scroll out of view and are recycled, so texts are collected across rounds in
        // first-seen order.
        Set<String> seen = new LinkedHashSet<>(Screens.texts(page));
        // At most 20 rounds. Each one scrolls far down to reach the footer, waits for its spinner
        // to hide, and stops once "没有更多了" shows.
        for (int i = 0; i < 20 && !Screens.texts(ptr).contains("没有更多了"); i++) {
            ptr.getRefreshableView().scrollBy(0, 100000);
            until(() -> spinner.getVisibility() != View.VISIBLE);
            seen.addAll(Screens.texts(page));
        }
        assertTrue(Screens.texts(ptr).contains("没有更多了"));
        assertTrue(seen.containsAll(Arrays.asList("小镇时光", "问路去博物馆", "一起听音乐", "1377次观看")));

        tap(page, "一起听音乐");
        // getNextStartedActivity takes the intent off the queue, so the later tap's intent is read
        // fresh.
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoEnglishActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("p113", video.getStringExtra("programId"));
        // Position 4 brings "小镇时光" back into view after the scroll to the end.
        ptr.getRefreshableView().scrollToPosition(4);
        until(() -> Screens.texts(page).contains("小镇时光"));
        tap(page, "小镇时光");
        Intent movie = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("m201", movie.getStringExtra("programId"));

        // Tapping the home tab again scrolls up and refreshes: banner and first subject page only.
        main.findViewById(R.id.nav_item_home).performClick();
        // The refresh has ended when the end text is gone, the list is back at translation 0, and
        // only the banner and three subjects remain.
        until(() -> !Screens.texts(ptr).contains("没有更多了") && ptr.getRefreshableView().getTranslationY() == 0
                && list(0).getAdapter().getItemCount() == 4);

        // A subject row named after a module switches to that module's tab.
        tap(page, "学英语·精选");
        until(() -> Screens.texts(page(1)).contains("介绍我的家人"));
        // The subject switched the pager to page 1, the "学英语" tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
    }

    @Test
    public void levelFilterReloadsModulesForTheLevel() throws Exception {
        startApp();
        openMain();
        tap(main.findViewById(R.id.main_tabs), "学英语");
        until(() -> Screens.texts(page(1)).contains("介绍我的家人"));
        main.findViewById(R.id.iv_video_level).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tap(popup.getContentView(), AssetLevel.HIGH.getName());
        assertFalse(popup.isShowing());
        // Choosing AssetLevel.HIGH stores level 3.
        assertEquals(3, CoreConfig.getAssetLevel(main));

        // The pages are built again and the pager is back on its first page; tapping the home tab
        // again takes that page to the top.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        until(() -> page(0) != null && list(0).getAdapter().getItemCount() == 4);
        // The list is scrolled away from the top, so the later wait for row 0 shows that the home
        // tap brought it back.
        list(0).scrollToPosition(3);
        idle(100);
        main.findViewById(R.id.nav_item_home).performClick();
        until(() -> row(0, 0) != null);

        tap(main.findViewById(R.id.main_tabs), "学英语");
        until(() -> page(1) != null && Screens.texts(page(1)).contains("面试前的准备"));
        // At this level the module has three rows, none of them the earlier "介绍我的家人".
        assertEquals(3, list(1).getAdapter().getItemCount());
        assertFalse(Screens.texts(page(1)).contains("介绍我的家人"));

        // No life video is of the high level: the module is empty.
        tap(main.findViewById(R.id.main_tabs), "生活");
        until(() -> page(2) != null && Screens.texts(page(2)).contains("暂无数据"));
        // An empty module shows "暂无数据" with an adapter of zero items.
        assertEquals(0, list(2).getAdapter().getItemCount());
    }

    @Test
    public void changeBatchFetchesTheNextFourPrograms() throws Exception {
        startApp();
        openMain();
        // Row 1 is the subject that carries the "换一批" button.
        until(() -> row(0, 1) != null && Screens.texts(row(0, 1)).contains("换一批"));
        View four = row(0, 1);
        assertTrue(Screens.texts(four).contains("介绍我的家人"));
        four.findViewById(R.id.rec_chang_layout).performClick();
        // A progress dialog shows while the next batch is fetched; it is gone once the four new
        // programs are bound.
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在获取数据，请稍后..."));
        until(() -> Screens.texts(four).containsAll(Arrays.asList("科技改变生活", "保护我们的环境", "制定学习计划", "咖啡店点单")));
        assertFalse(Screens.texts(four).contains("介绍我的家人"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bannerOpensWebPageFromServer() throws Exception {
        startApp();
        openMain();
        View page = page(0);
        until(() -> Screens.texts(page).contains("关于本应用"));
        tap(page, "关于本应用");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The expected address is the server's base URL plus web/about.html, and the intent
        // carries it as "targetUrl".
        String url = server().getBaseUrl() + "web/about.html";
        assertEquals(url, intent.getStringExtra("targetUrl"));

        WebEmbedActivity web = Robolectric.buildActivity(WebEmbedActivity.class, intent).setup().get();
        assertEquals("关于本应用", ((TextView) web.findViewById(R.id.tv_web_title)).getText().toString());
        WebView webView = web.findViewById(R.id.wb_embed_details);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // A direct HTTP request checks that the server really serves the page the screen loads.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>关于本应用</h2>"));
        }
        // The device's web engine loads the page; the screen then drops its loading view.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        until(() -> web.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
    }

    @Test
    public void feedAndBannerAdsShowForUserWithoutMembership() throws Exception {
        startApp();
        // Platform 2 for the banner ad and platform 3 for the feed ad.
        openPlacements(2, 3);
        openMain();
        // Five rows: the banner, three subjects and the ad row.
        until(() -> list(0).getAdapter().getItemCount() == 5);
        BannerView<?> banner = (BannerView<?>) row(0, 0);
        // Four banner pages: the three banners plus the ad at page 1.
        assertEquals(4, banner.getCount());
        until(() -> banner.findItemView(1) != null && Screens.texts(banner.findItemView(1)).contains("广告"));
        // The ad row is empty until its ad arrives; the user then scrolls down to it.
        list(0).scrollToPosition(4);
        // The second scroll comes after the ad has had a second to arrive.
        idle(1000);
        list(0).scrollToPosition(4);
        until(() -> row(0, 4) != null && Screens.texts(row(0, 4)).contains("广告"));
    }

    @Test
    public void membershipHidesTheOpenPlacements() throws Exception {
        startApp();
        openPlacements(1, 1);
        UserInfo member = new UserInfo();
        // Expiry one day ahead (86,400,000 ms = 24 h), so the user counts as a member.
        member.setExpireAt(System.currentTimeMillis() + 86_400_000L);
        UserSession.setUser(member);
        openMain();
        until(() -> list(0).getAdapter().getItemCount() > 0);
        // A second of looper time would let ads arrive, yet the counts stay those without ads.
        idle(1000);
        assertEquals(4, list(0).getAdapter().getItemCount());
        assertEquals(3, ((BannerView<?>) row(0, 0)).getCount());
        assertFalse(Screens.texts(page(0)).contains("广告"));
    }

    @Test
    public void failedFirstLoadShowsRetryThatLoadsPrograms() throws Exception {
        startApp();
        int closedPort;
        // Binding port 0 and closing the socket leaves a free port with no listener, so the first
        // load fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + closedPort + "/");
        openMain();
        View page = page(0);
        until(() -> Screens.texts(page).contains("加载失败，点击重试"));

        // The real address is set before the retry tap, so that request reaches the server.
        pointAt(server().getBaseUrl());
        tap(page, "加载失败，点击重试");
        until(() -> Screens.texts(page).contains("问路去博物馆") && !Screens.texts(page).contains("加载失败，点击重试"));
    }

    @Test
    public void bannerStopsTurningWhileTheAppIsInTheBackground() throws Exception {
        startApp();
        openMain();
        until(() -> row(0, 0) instanceof BannerView && ((BannerView<?>) row(0, 0)).getCount() == 3);
        BannerView<?> banner = (BannerView<?>) row(0, 0);
        controller.pause();
        // The banner page is read after the pause; ten seconds later it has not changed.
        int shown = banner.getCurrentItem();
        idle(10000);
        assertEquals(shown, banner.getCurrentItem());
        controller.resume();
        idle(5000);
        // After resuming, five seconds are enough for the banner to turn.
        assertNotEquals(shown, banner.getCurrentItem());
    }

    @Test
    public void refreshedModuleWithoutBannersLoadsMoreProgramsAfterItsList() throws Exception {
        startApp();
        openMain();
        tap(main.findViewById(R.id.main_tabs), "生活");
        until(() -> page(2) != null && Screens.texts(page(2)).contains("问路去博物馆"));
        // Tapping the home tab again pulls the page to refresh; then the user scrolls on to its end.
        main.findViewById(R.id.nav_item_home).performClick();
        PtrRecyclerView ptr = page(2).findViewById(R.id.main_feed_list);
        idle(1000);
        // The pull has finished when the list is back at translation 0; only then is the scroll to
        // the end made.
        until(() -> ptr.getRefreshableView().getTranslationY() == 0);
        ptr.getRefreshableView().scrollBy(0, 100000);
        until(() -> Screens.texts(ptr).contains("没有更多了"));
        // Six rows once the list reaches its end.
        assertEquals(6, list(2).getAdapter().getItemCount());
    }

    @Test
    public void bannerAdPlacedPastTheBannersIsLeftOut() throws Exception {
        startApp();
        openPlacements(2, 3);
        // Index 5 lies past the three banners, so the banner ad is left out even though its
        // placement is open.
        DataCache.getInstance().getAppConfig().getAdvertConfig().getMainBanner().setIndex(5);
        openMain();
        until(() -> list(0).getAdapter().getItemCount() == 5);
        assertEquals(3, ((BannerView<?>) row(0, 0)).getCount());
    }

    @Test
    public void reusedRowsShowOnlyTheirNewSubjectsProgramsAndOtherStylesShowEmpty() throws Exception {
        startApp();
        openMain();
        until(() -> list(0).getAdapter().getItemCount() == 4);
        MainFeedAdapter adapter = (MainFeedAdapter) list(0).getAdapter();
        // Three subjects with 6, 4 and 3 programs fill rows 0 to 2 first, so those rows are bound
        // with more programs than in the next step.
        adapter.setSubjects(Arrays.asList(subject(SubjectInfo.Exhibition.E0601, 6), subject(SubjectInfo.Exhibition.E0004, 4),
                subject(SubjectInfo.Exhibition.E0003, 3)));
        list(0).scrollToPosition(2);
        until(() -> row(0, 2) != null && Screens.texts(row(0, 2)).contains("E0003节目2"));
        // The same rows again, each with one program, and rows of styles the feed doesn't draw.
        adapter.setSubjects(Arrays.asList(subject(SubjectInfo.Exhibition.E0601, 1), subject(SubjectInfo.Exhibition.E0004, 1),
                subject(SubjectInfo.Exhibition.E0003, 1), subject(SubjectInfo.Exhibition.E0012, 1), new SubjectInfo()));
        // Expected texts per row: E0601 shows its name and one program; E0004 adds "0次观看" and
        // "换一批"; E0003 shows only its program.
        List<List<String>> shown = Arrays.asList(Arrays.asList("E0601", "E0601节目0"),
                Arrays.asList("E0004", "E0004节目0", "0次观看", "换一批"), Arrays.asList("E0003节目0"));
        // Scrolling to the last row and then back up one row at a time lays rows 2 to 0 out again
        // with the one-program subjects.
        list(0).scrollToPosition(4);
        until(() -> row(0, 4) != null);
        for (int row = 2; row >= 0; row--) {
            int at = row;
            list(0).scrollToPosition(at);
            until(() -> row(0, at) != null);
            assertEquals(shown.get(at), Screens.texts(row(0, at)));
            // With one program, the second program slot has no click listener.
            assertFalse(row(0, at).findViewById(R.id.main_twins_item2).hasOnClickListeners());
        }
    }

    /**
     * Names the subject after the exhibition's enum name and builds the given number of programs.
     * Each program is titled from the exhibition and its index: program 2 of E0003 is "E0003节目2".
     * Zero programs gives an empty list.
     */
    private static SubjectInfo subject(SubjectInfo.Exhibition exhibition, int programs) {
        SubjectInfo subject = new SubjectInfo();
        subject.setExhibition(exhibition);
        subject.setName(exhibition.name());
        List<ProgramInfo> list = new ArrayList<>();
        for (int i = 0; i < programs; i++) {
            ProgramInfo program = new ProgramInfo();
            program.setId(exhibition + "-" + i);
            program.setTitle(exhibition + "节目" + i);
            list.add(program);
        }
        subject.setProgramResultList(list);
        return subject;
    }

    private void openMain() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // setup has run create, start and resume; the wait covers the pager's adapter and page 0's
        // fragment view, which come later.
        until(() -> main.findViewById(R.id.main_pager) != null && page(0) != null);
    }

    /**
     * The server's config with the home banner ad and the feed ad open, on the given platforms (the
     * feed's position id a number, as Kuaishou's are).
     */
    private static void openPlacements(int bannerSsp, int feedSsp) {
        // The cached config object is changed in place and then stored again, before openMain
        // reads it.
        AppConfigInfo config = DataCache.getInstance().getAppConfig();
        AdvertItem mainBanner = config.getAdvertConfig().getMainBanner();
        mainBanner.setIsOpen(1);
        mainBanner.setSspType(bannerSsp);
        AdvertItem feed = config.getAdvertConfig().getFeed();
        feed.setIsOpen(1);
        feed.setSspType(feedSsp);
        // The feed position id is given as a number.
        feed.setPosId("700001");
        DataCache.getInstance().setAppConfig(config);
    }

    /** Points the app at another server address, as a new network client would see it. */
    private static void pointAt(String url) throws Exception {
        System.setProperty("api.base.url", url);
        // Both static fields are set to null by reflection after the property changes; the tests
        // that switch addresses rely on this to reach the new one.
        for (Field field : new Field[]{RetrofitClient.class.getDeclaredField("instance"),
                ApiRequests.class.getDeclaredField("apiService")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private View page(int position) {
        ViewPager pager = main.findViewById(R.id.main_pager);
        // Null until the pager has an adapter and the fragment at this position has been created,
        // so until conditions can check for null instead of throwing.
        if (pager.getAdapter() == null) {
            return null;
        }
        Fragment fragment = ((MainPageStateAdapter) pager.getAdapter()).getFragments()[position];
        return fragment == null ? null : fragment.getView();
    }

    private RecyclerView list(int position) {
        return ((PtrRecyclerView) page(position).findViewById(R.id.main_feed_list)).getRefreshableView();
    }

    private View row(int position, int row) {
        // Null for any position that is not laid out on screen.
        return list(position).getLayoutManager().findViewByPosition(row);
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Each poll first runs 50 ms of the main looper, so timers and posted work move on between
        // checks.
        waitFor(() -> {
            idle(50);
            return condition.getAsBoolean();
        });
    }
}
