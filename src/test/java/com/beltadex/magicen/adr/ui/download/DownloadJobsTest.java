/*
 * Drives the download feature end to end under Robolectric. Tests open the player, download list
 * and anthology screens, tap rows and buttons, then hand each service intent the app started to
 * MUDownloadService through runService, checking its action and extras. Results are read back from
 * DownloadRepository by task key and from the saved files, which are compared byte for byte with
 * media fetched from the replacement server. Slow, Range-ignoring or unreachable sources are local
 * HttpServer instances; their held responses share one release latch that tests and teardown count
 * down. A started service intent left unconsumed by runService would break the later assertNull
 * checks on started services.
 */
package com.beltadex.magicen.adr.ui.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltadex.magicen.adr.AppTestSupport;
import com.beltadex.magicen.adr.Screens;
import com.beltadex.magicen.adr.downloader.DownloadManager;
import com.beltadex.magicen.adr.downloader.DownloadPaths;
import com.beltadex.magicen.adr.downloader.MUDownloadService;
import com.beltadex.magicen.adr.downloader.database.DownloadRepository;
import com.beltadex.magicen.adr.downloader.entity.DownloadTask;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.beltadex.magicen.adr.ui.video.VideoDetailActivity;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.util.FileUtils;
import com.hello.video.player.VideoView;
import com.sun.net.httpserver.HttpServer;
import com.yaoniu.movieen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads (start, progress, delete, offline play and the restart) through the app's screens and
 * MUDownloadService, with the media served by the replacement server. Robolectric leaves an
 * IntentService alone: the intent the app starts is handed to the service here, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DownloadJobsTest extends AppTestSupport {
    /** Stands for a slow network: serves a Range request from the replacement server's file in part, then waits. */
    private HttpServer slow;
    /**
     * Count of one. It holds slow's Range responses after their first half, and the second half of
     * no-length sources; tests count it down to let those responses end.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Counts only requests that reach slow with a Range header; requests without one get the whole
     * body and are not counted.
     */
    private final AtomicInteger rangeRequests = new AtomicInteger();
    /**
     * Servers made by source(); teardown stops them.
     */
    private final List<HttpServer> sources = new ArrayList<>();

    /**
     * Startup itself starts the service with the restart action, so runService consumes that
     * intent here. Otherwise each test's first runService would pick it up in place of the intent
     * under test.
     */
    @Before
    public void deviceAndStart() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        network(ConnectivityManager.TYPE_WIFI);
        startApp();
        assertEquals("com.magicen.downloadmu.ACTION_RESTART", runService().getAction());
    }

    /**
     * The latch is released before the servers stop, so handlers still blocked in release.await()
     * return and close their exchanges instead of being cut off. stop(0) waits no grace period.
     */
    @After
    public void releaseSlowSource() {
        release.countDown();
        if (slow != null) {
            slow.stop(0);
        }
        sources.forEach(source -> source.stop(0));
    }

    // ---- from the player to a file, the finished tab, offline play of a single video

    @Test
    public void downloadFromPlayerCompletesAndPlaysOffline() throws Exception {
        // Opens the player by programId alone, so the media address comes from the program info
        // the app loads.
        VideoEnglishActivity player = player(new Intent(app, VideoEnglishActivity.class).putExtra("programId", "p101"));
        player.findViewById(R.id.ll_download).performClick();
        assertEquals("加入下载列表", ShadowToast.getTextOfLatestToast());
        assertEquals("com.magicen.downloadmu.ACTION_START", runService().getAction());
        // Status 2 is the state the test waits for before comparing the saved file with the whole
        // media.
        waitFor(() -> status("p101") == 2);
        DownloadTask task = repo().getTaskByKey("p101");
        assertTrue(task.getSavePath(), task.getSavePath().endsWith("/magicen-data/.magicen/download/p101/p101.magicen"));
        assertArrayEquals(media("media/video/v1.mp4"), Files.readAllBytes(new File(task.getSavePath()).toPath()));
        // A second tap on a program already stored must only show a toast and start no service.
        player.findViewById(R.id.ll_download).performClick();
        assertEquals("已在下载列表中", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        DownloadListActivity list = list();
        tap(list.getWindow().getDecorView(), "已完成");
        waitFor(() -> find(page(list, 1), "咖啡店点单") != null);
        tap(page(list, 1), "咖啡店点单");
        Intent play = shadowOf(list).getNextStartedActivity();
        // The finished row opens the player with a ProgramInfo whose origin link is the local file
        // path, not the network address.
        assertEquals(task.getSavePath(), ((ProgramInfo) play.getSerializableExtra("program_info")).getOriginLink());
        // From here playback has to work from the file alone; the single video is expected to show
        // exactly five subtitles.
        network(-1);
        assertPlaysOffline(play, task.getSavePath(), 5);
    }

    // ---- Mine -> downloads; progress, no network, mobile data, resume with Range, pause

    @Test
    public void progressPauseAndResume() throws Exception {
        byte[] v3 = media("media/video/v3.mp4");
        // Stored row: half of v3 on disk, status 4. It is later resumed from that half.
        row("p103", "p103", 1, -1, "介绍我的家人", "media/video/v3.mp4", 4, v3.length / 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_item_mine).performClick();
        waitFor(() -> main.findViewById(R.id.ll_download) != null && main.findViewById(R.id.ll_download).isShown());
        main.findViewById(R.id.ll_download).performClick();
        DownloadListActivity list = next(main, DownloadListActivity.class);
        View page = page(list, 0);
        // Fetched from slow, so it stays in progress. The server sends a quarter of the body,
        // waits 3.5 s, then sends up to half. For example, a 100-byte file gives 25 then 25 more
        // bytes, which is the 50 on the progress bar.
        download("p102", slowUrl("media/video/v2.mp4"));
        // the first progress report comes 3 s into the download: half of the file, in bytes a second
        waitFor(() -> {
            View row = row(page, "问路去博物馆");
            return row != null && ((ProgressBar) row.findViewById(R.id.download_progress)).getProgress() == 50;
        });
        assertTrue(Screens.texts(page).containsAll(Arrays.asList("正在下载", "等待下载", "已暂停", "2.8KB/5.7KB")));
        // The row's second text must be a byte rate, such as "812 B/s".
        assertTrue(Screens.texts(row(page, "问路去博物馆")).toString(), Screens.texts(row(page, "问路去博物馆")).get(1).matches("\\d+ B/s"));

        // Tapping a row with no network only toasts and starts no service.
        network(-1);
        tap(page, "介绍我的家人");
        assertEquals("当前网络不可用,请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // On mobile data the tap first asks in a dialog; only its submit button leads to the
        // resume intent.
        network(ConnectivityManager.TYPE_MOBILE);
        tap(page, "介绍我的家人");
        assertEquals("您正在使用手机流量下载，是否继续下载？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        Intent resume = runService();
        assertEquals("com.magicen.downloadmu.ACTION_RESUME", resume.getAction());
        assertEquals("p103", resume.getStringExtra("videoId"));
        // the second half comes with Range and completes the file
        waitFor(() -> status("p103") == 2);
        assertArrayEquals(v3, Files.readAllBytes(new File(repo().getTaskByKey("p103").getSavePath()).toPath()));
        // The finished download must leave the first page, which lists only unfinished rows.
        waitFor(() -> row(page, "介绍我的家人") == null);

        // Tapping the running row pauses it; status 4 is what the stored p103 row started with.
        tap(page, "问路去博物馆");
        assertEquals("com.magicen.downloadmu.ACTION_PAUSE", runService().getAction());
        waitFor(() -> status("p102") == 4);
        waitFor(() -> Screens.texts(row(page, "问路去博物馆")).contains("已暂停"));
    }

    // ---- delete in edit mode, in the finished tab and in a series' anthology

    @Test
    public void deleteInEditMode() throws Exception {
        // Integer.MAX_VALUE caps at the file length, so these rows hold whole files. The two m201
        // rows share an album and differ by media index, which groups them as one series on the
        // finished page.
        File single = row("p101", "p101", 3, -1, "咖啡店点单", "media/video/v1.mp4", 2, Integer.MAX_VALUE);
        File first = row("m2010", "m201", 9, 0, "上", "media/video/v2.mp4", 2, Integer.MAX_VALUE);
        row("m2011", "m201", 9, 1, "下", "media/video/v3.mp4", 2, Integer.MAX_VALUE);
        DownloadListActivity list = list();
        tap(list.getWindow().getDecorView(), "已完成");
        View page = page(list, 1);
        waitFor(() -> Screens.texts(page).containsAll(Arrays.asList("咖啡店点单", "下", "共2集")));

        // Delete with nothing selected only toasts and starts no service.
        list.findViewById(R.id.download_edit).performClick();
        list.findViewById(R.id.download_delete).performClick();
        assertEquals("请选择要删除的视频", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // The series group row shows the title of its episode "下"; tapping it opens the anthology
        // of both episodes.
        tap(page, "下");
        DownloadAnthologyActivity anthology = next(list, DownloadAnthologyActivity.class);
        View root = anthology.getWindow().getDecorView();
        assertEquals("下", text(anthology, R.id.tv_anthology_title));
        waitFor(() -> Screens.texts(root).containsAll(Arrays.asList("上", "下")));
        anthology.findViewById(R.id.tv_edit).performClick();
        tap(root, "上");
        anthology.findViewById(R.id.download_delete).performClick();
        Intent del = runService();
        assertEquals("com.magicen.downloadmu.ACTION_DEL", del.getAction());
        // Only the selected episode's key is sent, and the sibling episode keeps its status.
        assertEquals(Arrays.asList("m2010"), del.getStringArrayListExtra("videoIds"));
        waitFor(() -> !Screens.texts(root).contains("上") && !first.getParentFile().exists());
        assertEquals(2, status("m2011"));

        // Selecting all episodes and deleting them finishes the anthology. The intent's contents
        // are not checked here, but it must still be consumed.
        anthology.findViewById(R.id.tv_edit).performClick();
        anthology.findViewById(R.id.download_all_check).performClick();
        anthology.findViewById(R.id.download_delete).performClick();
        runService();
        waitFor(anthology::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.download_edit).performClick();
        list.findViewById(R.id.download_all_check).performClick();
        list.findViewById(R.id.download_delete).performClick();
        // With the series gone, select all on the list covers only the single video.
        assertEquals(Arrays.asList("p101"), runService().getStringArrayListExtra("videoIds"));
        waitFor(() -> page.findViewById(R.id.download_empty).isShown() && !single.getParentFile().exists());
        assertNull(repo().getTaskByKey("p101"));
    }

    // ---- a series grouped by album, its anthology, an episode played offline with its subtitles

    @Test
    public void playSeriesEpisodeOffline() throws Exception {
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent(app, VideoDetailActivity.class).putExtra("programId", "m201")).setup().get();
        View detailRoot = detail.getWindow().getDecorView();
        waitFor(() -> Screens.texts(detailRoot).containsAll(Arrays.asList("上", "下")));
        // Each episode is reached from the detail screen, downloaded through its own player, and
        // its start intent run before the next tap.
        for (String episode : new String[]{"上", "下"}) {
            tap(detailRoot, episode);
            VideoEnglishActivity player = player(shadowOf(detail).getNextStartedActivity());
            player.findViewById(R.id.ll_download).performClick();
            runService();
        }
        waitFor(() -> status("m2010") == 2 && status("m2011") == 2);

        DownloadListActivity list = list();
        tap(list.getWindow().getDecorView(), "已完成");
        waitFor(() -> Screens.texts(page(list, 1)).contains("共2集"));
        tap(page(list, 1), "共2集");
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("m201", open.getStringExtra("albumId"));
        DownloadAnthologyActivity anthology = Robolectric.buildActivity(DownloadAnthologyActivity.class, open).setup().get();
        View rows = anthology.findViewById(R.id.rv_download_anthology);
        waitFor(() -> Screens.texts(rows).containsAll(Arrays.asList("上", "下")));
        tap(rows, "下");
        Intent play = shadowOf(anthology).getNextStartedActivity();
        // Tapping the second episode must open the player at media index 1.
        assertEquals(1, play.getIntExtra("media_index", -1));
        network(-1);
        // A subtitle count of 0 accepts any non-zero number of subtitles.
        assertPlaysOffline(play, repo().getTaskByKey("m2011").getSavePath(), 0);
    }

    // ---- unfinished downloads go on after a restart (paused on mobile data) and on a network change

    @Test
    public void restartResumesUnfinishedDownloads() throws Exception {
        byte[] v1 = media("media/video/v1.mp4");
        // what a download stopped halfway by the end of the process leaves behind
        File file = row("p104", "p104", 1, -1, "今天天气怎么样", "media/video/v1.mp4", 1, v1.length / 2);
        // On mobile data the restart must pause unfinished work: the toast appears and the file
        // keeps exactly its half.
        network(ConnectivityManager.TYPE_MOBILE);
        // Running the application's onCreate again stands in for a new process start.
        app.onCreate();
        assertEquals("com.magicen.downloadmu.ACTION_RESTART", runService().getAction());
        waitFor(() -> "当前为流量环境，已自动暂停离线缓存".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(v1.length / 2, file.length());

        network(ConnectivityManager.TYPE_WIFI);
        download("p102", slowUrl("media/video/v2.mp4"));
        // Waits until p102's one Range request is being held by slow, so the broadcast below finds
        // it running.
        waitFor(() -> status("p102") == 1 && rangeRequests.get() == 1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // A connectivity change on Wi-Fi restarts unfinished downloads, which completes p104 from
        // its half.
        assertEquals("com.magicen.downloadmu.ACTION_RESTART", runService().getAction());
        waitFor(() -> status("p104") == 2);
        assertArrayEquals(v1, Files.readAllBytes(file.toPath()));
        // the running one is not fetched a second time into the same file (a second fetch would be here by now)
        Thread.sleep(1000);
        // Had the restart refetched the running p102, slow would have counted a second Range
        // request.
        assertEquals(1, rangeRequests.get());
    }

    // ---- branches: at most three running, deleting a running one frees its slot; a failed download

    @Test
    public void deletingARunningDownloadStartsTheWaitingOne() throws Exception {
        // Each slow download holds its slot, since slow stops after half and waits for release.
        // After three of them, the fourth below is expected to reach status 5 and show as waiting.
        for (String key : new String[]{"p102", "p103", "p104"}) {
            download(key, slowUrl("media/video/v2.mp4"));
            waitFor(() -> status(key) == 1);
        }
        download("p101", server().getBaseUrl() + "media/video/v1.mp4");
        waitFor(() -> status("p101") == 5);
        File running = new File(repo().getTaskByKey("p102").getSavePath());

        DownloadListActivity list = list();
        View page = page(list, 0);
        waitFor(() -> row(page, "问路去博物馆") != null && Screens.texts(row(page, "咖啡店点单")).contains("等待缓存"));
        list.findViewById(R.id.download_edit).performClick();
        tap(page, "问路去博物馆");
        list.findViewById(R.id.download_delete).performClick();
        assertEquals(Arrays.asList("p102"), runService().getStringArrayListExtra("videoIds"));
        // Deleting the running row removes its task directory and its stored task.
        waitFor(() -> row(page, "问路去博物馆") == null && !running.getParentFile().exists());
        assertNull(repo().getTaskByKey("p102"));
        // After release lets the held responses end, p101 must complete and p102 must still be
        // absent from the repository.
        release.countDown();
        waitFor(() -> status("p101") == 2);
        assertNull(repo().getTaskByKey("p102"));
    }

    @Test
    public void aFailedDownloadIsMarkedAndListed() throws Exception {
        // Assumes the replacement server has no such media, so the download reaches status 3 and
        // its row offers a retry.
        download("p105", server().getBaseUrl() + "media/video/missing.mp4");
        waitFor(() -> status("p105") == 3);
        DownloadListActivity list = list();
        waitFor(() -> row(page(list, 0), "校园的一天") != null);
        assertTrue(Screens.texts(row(page(list, 0), "校园的一天")).contains("缓存失败，点击重试"));

        // no answer at all to the size request: failed as well; retried once the source answers, it completes
        int port;
        // The socket is closed at once, so nothing listens on this port until source() binds it
        // later.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        download("p104", "http://127.0.0.1:" + port + "/media/video/v1.mp4");
        waitFor(() -> status("p104") == 3 && row(page(list, 0), "今天天气怎么样") != null);
        // Now a source answers on the same address, and a tap on the failed row resumes it.
        source(port, "media/video/v1.mp4", false);
        tap(page(list, 0), "今天天气怎么样");
        assertEquals("com.magicen.downloadmu.ACTION_RESUME", runService().getAction());
        waitFor(() -> status("p104") == 2);
        assertArrayEquals(media("media/video/v1.mp4"), Files.readAllBytes(new File(repo().getTaskByKey("p104").getSavePath()).toPath()));
    }

    @Test
    public void sourcesThatIgnoreRangeOrSendNoLength() throws Exception {
        // a resumed download whose source answers a Range request with the whole file
        byte[] v3 = media("media/video/v3.mp4");
        // Half of v3 on disk, status 4. Its address is then changed to a source that ignores Range
        // and sends the whole file from the start.
        File file = row("p103", "p103", 1, -1, "介绍我的家人", "media/video/v3.mp4", 4, v3.length / 2);
        DownloadTask task = repo().getTaskByKey("p103");
        task.setUrl(source(0, "media/video/v3.mp4", false));
        repo().updateTask(task);
        // Resumed through DownloadManager directly, with no service intent to consume. The file
        // must still equal v3 exactly, so the half already on disk must not end up with the whole
        // body added after it.
        DownloadManager.getInstance(app).resume("p103");
        waitFor(() -> status("p103") == 2);
        assertArrayEquals(v3, Files.readAllBytes(file.toPath()));

        // no length: half of the file is not the end of it
        byte[] v2 = media("media/video/v2.mp4");
        // The no-length source stops after half, so the wait and the check below confirm that the
        // end of the received data alone does not make the task finished.
        download("p102", source(0, "media/video/v2.mp4", true));
        waitFor(() -> status("p102") > 0 && repo().getTaskByKey("p102").getDownloadedSize() == v2.length / 2);
        Thread.sleep(500);
        assertEquals(1, status("p102"));
        release.countDown();
        waitFor(() -> status("p102") == 2);
        assertArrayEquals(v2, Files.readAllBytes(new File(repo().getTaskByKey("p102").getSavePath()).toPath()));
    }

    @Test
    public void selectAllBeforeTheFinishedListIsGrouped() throws Exception {
        row("p101", "p101", 3, -1, "咖啡店点单", "media/video/v1.mp4", 2, Integer.MAX_VALUE);
        DownloadListActivity list = list();
        ((ViewPager) list.findViewById(R.id.download_pager)).setCurrentItem(1);
        list.findViewById(R.id.download_edit).performClick();
        list.findViewById(R.id.download_all_check).performClick();
        waitFor(() -> find(page(list, 1), "咖啡店点单") != null);
        assertEquals("删除", text(list, R.id.download_delete));
    }

    // ---- the device's and the user's part

    /** Hands the intent the app started to MUDownloadService, as Android would. */
    private Intent runService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MUDownloadService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(MUDownloadService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    /** Opens a program in the player, its media at the given address, and taps the player's download entry. */
    private void download(String programId, String url) throws Exception {
        // Loads the program info, then replaces its origin link with the given address. The player
        // is opened with the info itself, so the download fetches from that address.
        ProgramInfo program = DownloadJobsTest.<Messages.PROG_INFO_RESULT>await(cb -> ApiRequests.getProgInfo(programId, cb)).data;
        program.setOriginLink(url);
        VideoEnglishActivity player = player(new Intent(app, VideoEnglishActivity.class).putExtra("program_info", program));
        player.findViewById(R.id.ll_download).performClick();
        runService();
    }

    /** A stored download with the first bytes of its file, as the downloader leaves it. */
    private File row(String key, String album, int type, int index, String name, String media, int status, int bytes)
            throws Exception {
        // Writes the first min(bytes, length) bytes, for example half of v3 when bytes is
        // v3.length / 2. The total size is the full length, and the address points at the
        // replacement server, so a resume fetches the rest from there.
        byte[] data = media(media);
        File dir = DownloadPaths.getTaskDirectory(key, FileUtils.getDataDirectory(app));
        File file = new File(DownloadPaths.getFilePath(dir.getPath(), key));
        Files.write(file.toPath(), Arrays.copyOf(data, Math.min(bytes, data.length)));
        DownloadTask task = new DownloadTask();
        task.setTaskKey(key);
        task.setAlbumId(album);
        task.setType(type);
        task.setMediaIndex(index);
        task.setFileName(name);
        task.setUrl(server().getBaseUrl() + media);
        task.setSavePath(file.getPath());
        task.setTotalSize(data.length);
        task.setStatus(status);
        repo().insertTask(task);
        return file;
    }

    /**
     * Built once and reused by every slow download in a test; teardown stops it.
     */
    private String slowUrl(String media) throws Exception {
        if (slow == null) {
            slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            slow.setExecutor(Executors.newCachedThreadPool());
            slow.createContext("/", ex -> {
                byte[] body;
                try {
                    // The request path without its leading slash names the media on the
                    // replacement server. Failures are rethrown as IOException because the handler
                    // may only throw that.
                    body = media(ex.getRequestURI().getPath().substring(1));
                } catch (Exception e) {
                    throw new java.io.IOException(e);
                }
                // Announces the full length even on the Range path, while only half of the body is
                // sent before release.
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                if (ex.getRequestHeaders().getFirst("Range") == null) {
                    out.write(body);
                    ex.close();
                    return;
                }
                rangeRequests.incrementAndGet();
                try {
                    out.write(body, 0, body.length / 4);
                    out.flush();
                    // The pause sets when the first progress shows; the existing test comment puts
                    // that report at 3 s.
                    Thread.sleep(3500);
                    out.write(body, body.length / 4, body.length / 2 - body.length / 4);
                    out.flush();
                    release.await();
                } catch (Exception ignored) {
                }
                ex.close();
            });
            slow.start();
        }
        return "http://127.0.0.1:" + slow.getAddress().getPort() + "/" + media;
    }

    /** A source that ignores Range and sends the whole file; with no length (chunked) its second half waits for release. */
    private String source(int port, String media, boolean noLength) throws Exception {
        byte[] body = media(media);
        HttpServer source = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        source.setExecutor(Executors.newCachedThreadPool());
        source.createContext("/", ex -> {
            // With the com.sun.net.httpserver API, a length of 0 sends the body chunked with no
            // Content-Length.
            ex.sendResponseHeaders(200, noLength ? 0 : body.length);
            ex.getResponseBody().write(body, 0, body.length / 2);
            ex.getResponseBody().flush();
            try {
                if (noLength) {
                    release.await();
                }
            } catch (InterruptedException ignored) {
            }
            ex.getResponseBody().write(body, body.length / 2, body.length - body.length / 2);
            ex.close();
        });
        source.start();
        sources.add(source);
        return "http://127.0.0.1:" + source.getAddress().getPort() + "/" + media;
    }

    /**
     * Expected content: the bytes the replacement server serves for this path.
     */
    private static byte[] media(String path) throws Exception {
        try (InputStream in = new URL(server().getBaseUrl() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private DownloadRepository repo() {
        return DownloadRepository.getInstance(app);
    }

    /**
     * -9 stands for no stored task, which differs from every status the tests wait for.
     */
    private int status(String key) {
        DownloadTask task = repo().getTaskByKey(key);
        return task == null ? -9 : task.getStatus();
    }

    private DownloadListActivity list() {
        return Robolectric.buildActivity(DownloadListActivity.class, new Intent(app, DownloadListActivity.class)).setup().get();
    }

    /**
     * Page 0 is the list the tests use for unfinished rows; page 1 is the one reached by the
     * finished tab.
     */
    private static View page(DownloadListActivity list, int index) {
        return list.fragments[index].getView();
    }

    private VideoEnglishActivity player(Intent intent) throws Exception {
        VideoEnglishActivity player = Robolectric.buildActivity(VideoEnglishActivity.class, intent).setup().get();
        // The player is returned only after its loading view is gone.
        waitFor(() -> player.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        return player;
    }

    private void assertPlaysOffline(Intent intent, String path, int subtitleCount) throws Exception {
        // Registers the local file with the media player shadow as 15000 ms long with no
        // preparation delay, so the player can start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(15000, 0));
        VideoEnglishActivity player = player(intent);
        ViewGroup container = player.findViewById(R.id.video_play_container);
        // The playing VideoView is taken as the container's last child.
        waitFor(() -> container.getChildCount() > 0 && ((VideoView) container.getChildAt(container.getChildCount() - 1)).isPlaying());
        int count = ((RecyclerView) player.findViewById(R.id.rv_subtitles)).getAdapter().getItemCount();
        assertTrue("subtitles " + count, subtitleCount > 0 ? count == subtitleCount : count > 0);
    }

    /** The list row (its item view) that shows this text, or null. */
    private static View row(View root, String text) {
        View view = find(root, text);
        // Climbs from the view showing the text to the ancestor whose parent is a RecyclerView,
        // which is the row's item view.
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
