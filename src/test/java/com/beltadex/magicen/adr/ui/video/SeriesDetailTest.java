/*
 * Opens a movie's detail from the home screen and picks an episode. It follows the episode into
 * the player, back to the detail where a floating window keeps it playing, and into the player
 * again by tapping that window. pickEpisode keeps the detail's controller in a field and stops the
 * detail, so a test can later restart the detail or read from it. The second test points the
 * episode's subtitle URL at a missing file and runs the download on its own executor, to check the
 * failed state and that no file is left.
 */
package com.beltadex.magicen.adr.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.Screens;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.util.FileUtils;
import com.beltadex.magicen.adr.widgets.floatingview.FloatingMagnetView;
import com.beltadex.magicen.adr.widgets.floatingview.FloatingViewManager;
import com.hello.video.player.VideoView;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** A movie's detail, its episodes, and the picked episode playing on in the floating window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeriesDetailTest extends VideoTestSupport {

    /**
     * This field is set by pickEpisode and stays paused and stopped while the player is in front.
     */
    private ActivityController<VideoDetailActivity> detail;

    private Intent pickEpisode(String title) throws Exception {
        detail = Robolectric.buildActivity(VideoDetailActivity.class, tapOnHome(openMain(), "小镇时光")).setup();
        View root = detail.get().getWindow().getDecorView();
        waitFor(() -> find(root, title) != null);
        tap(root, title);
        // The intent the episode tap started is taken before the detail is paused and stopped, as
        // happens when the player covers it.
        Intent episode = shadowOf(detail.get()).getNextStartedActivity();
        detail.pause().stop();
        return episode;
    }

    @Test
    public void pickedEpisodePlaysWithItsSubtitlesAndGoesOnInTheFloatingWindow() throws Exception {
        Intent episode = pickEpisode("下");
        List<String> texts = Screens.show(detail.get().getWindow().getDecorView(), "17-detail");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("小镇时光", "美国 | 2019 | 剧情 家庭",
                "导演: Anna Lee", "一家人搬到河边小镇，在新的社区里重新开始生活。", "上", "下")));
        // The second episode, 下, has index 1.
        assertEquals(1, episode.getIntExtra("media_index", -1));

        ActivityController<VideoEnglishActivity> screen = Robolectric.buildActivity(VideoEnglishActivity.class, episode).setup();
        VideoEnglishActivity player = screen.get();
        VideoView video = playerOf(player);
        // a movie is listened to: its subtitles from the episode's SRT, the picture hidden
        texts = Screens.texts(player.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("下", "The community needs a volunteer for the museum.")));
        assertEquals(View.GONE, player.findViewById(R.id.video_play_container).getVisibility());

        // back to the detail: the movie plays on, shown in the floating window there
        idle(2000);
        player.findViewById(R.id.img_title_back).performClick();
        // The lifecycle follows the order of a return: the player pauses, the detail restarts and
        // resumes, then the player stops and is destroyed.
        screen.pause();
        detail.restart().resume();
        screen.stop().destroy();
        idle(100);
        Screens.show(detail.get().getWindow().getDecorView(), "17-floating");
        FloatingMagnetView floating = FloatingViewManager.getInstance().getFloatingView();
        // The floating view is attached to the content view of the detail, the screen now in
        // front.
        assertSame(detail.get().findViewById(android.R.id.content), floating.getParent());
        assertTrue(Screens.texts(floating).contains("小镇时光 下"));
        idle(1000);
        assertTrue(video.isPlaying());
        // the closed screen hears the player no more
        video.pause();
        video.resume();
        // After a pause and a resume, the destroyed player's handler holds no message with this
        // code.
        assertFalse(player.progressHandler.hasMessages(2184));

        // a tap on it brings the player back, still playing where it was
        tap(floating, 20, 20);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, back.getIntExtra("media_index", -1));
        VideoEnglishActivity again = Robolectric.buildActivity(VideoEnglishActivity.class, back).setup().get();
        // The new screen reuses the same VideoView instance instead of making its own player.
        assertSame(video, playerOf(again));
        assertTrue(video.getCurrentPosition() > 3000);
        // lines start every 3 s: halfway into the next one, the new screen's list is on the line playing
        idle(3000 - video.getCurrentPosition() % 3000 + 1500);
        int row = selectedRow(again);
        assertEquals((int) (video.getCurrentPosition() / 3000), row);
    }

    @Test
    public void aFailedSubtitleDownloadLeavesNothingPlayingAndNoFile() throws Exception {
        Intent episode = pickEpisode("上");
        // the server has lost the episode's SRT
        ProgramInfo program = (ProgramInfo) episode.getSerializableExtra("program_info");
        program.getMediaInfoList().get(0).setSubtitleUrl(server().getBaseUrl() + "media/srt/lost.srt");
        episode.putExtra("program_info", program);

        ExecutorService downloads = Executors.newSingleThreadExecutor();
        // The subtitle download runs as an AsyncTask on this executor, so the test can wait for it
        // to finish.
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        VideoEnglishActivity player = Robolectric.buildActivity(VideoEnglishActivity.class, episode).setup().get();
        downloads.shutdown();
        // Shutting the executor down and awaiting termination waits up to ten seconds for the
        // download to fail, and only then is the looper idled for its result.
        assertTrue(downloads.awaitTermination(10, TimeUnit.SECONDS));
        idle(1000);
        // With the SRT missing, there is no video view and there are no subtitle rows.
        assertEquals(0, ((ViewGroup) player.findViewById(R.id.video_play_container)).getChildCount());
        assertEquals(0, ((RecyclerView) player.findViewById(R.id.rv_subtitles)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, player.findViewById(R.id.loading_view).getVisibility());
        assertTrue(Screens.texts(player.findViewById(R.id.loading_view)).contains("加载失败，点击重试"));
        File dir = new File(FileUtils.getSubDirectory(player, "subtitle"));
        // Neither the final file nor its .tmp file remains, so the failed download leaves nothing
        // in the subtitle directory.
        assertFalse(new File(dir, "m201_0.srt").exists());
        assertFalse(new File(dir, "m201_0.srt.tmp").exists());
    }
}
