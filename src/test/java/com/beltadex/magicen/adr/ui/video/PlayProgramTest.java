/*
 * Opens a home-screen program in the player and checks the subtitle list against the playback
 * position: the selected row, the overlay line, the clock, tapped sentences, speed, English-only
 * mode, the sentence loop and the whole-video loop. The second test seeks by tapping the seek bar
 * while paused. The third starts on mobile data, where a prompt holds playback back while tool-bar
 * taps are made, and then checks which settings hold once playback is allowed. Positions come from
 * the player that playerOf returns and from the clock that idle moves.
 */
package com.beltadex.magicen.adr.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltadex.magicen.adr.Screens;
import com.hello.video.player.VideoView;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A short video tapped on the home screen plays with its subtitle list in step. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayProgramTest extends VideoTestSupport {

    private VideoEnglishActivity open() throws Exception {
        return Robolectric.buildActivity(VideoEnglishActivity.class, tapOnHome(openMain(), "介绍我的家人")).setup().get();
    }

    @Test
    public void subtitlesFollowThePlaybackWithSpeedModeAndLoops() throws Exception {
        VideoEnglishActivity activity = open();
        VideoView player = playerOf(activity);
        // "更多" opens the tool bar
        activity.findViewById(R.id.iv_open_more).performClick();
        // Idling by the difference brings the position to about 4300 ms however long startup took,
        // so the clock reads 00:04.
        idle(4300 - player.getCurrentPosition());
        assertTrue(activity.findViewById(R.id.ll_speed).isShown() && activity.findViewById(R.id.ll_speed).getHeight() > 0);
        Screens.show(activity.getWindow().getDecorView(), "13-player");
        // 3.0–5.8 s is the second line, in the list and in the overlay of the full-screen picture
        assertEquals(1, selectedRow(activity));
        TextView overlay = activity.findViewById(R.id.video_play_container).findViewById(R.id.tv_subtitle_en);
        assertEquals("My father is a teacher at my school.", overlay.getText().toString());
        assertEquals("00:04", ((TextView) activity.findViewById(R.id.tv_curr_time)).getText().toString());
        assertEquals("00:15", ((TextView) activity.findViewById(R.id.tv_total_time)).getText().toString());

        // a tapped sentence is played from its start
        RecyclerView list = activity.findViewById(R.id.rv_subtitles);
        // The fourth child is row 3, whose sentence starts near 9000 ms, so 300 ms later the
        // position lies in 9000–9499.
        list.getChildAt(3).performClick();
        idle(300);
        assertTrue(player.getCurrentPosition() >= 9000 && player.getCurrentPosition() < 9500);
        assertEquals(3, selectedRow(activity));

        activity.findViewById(R.id.ll_speed).performClick();
        PopupWindow speeds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup lists eight speed texts, and picking 1.4x closes it and sets the speed label.
        assertEquals(8, Screens.texts(speeds.getContentView()).size());
        find(speeds.getContentView(), "1.4x").performClick();
        assertFalse(speeds.isShowing());
        assertEquals("1.4x", ((TextView) activity.findViewById(R.id.tv_speed_video)).getText().toString());

        // English only: the Chinese lines go
        activity.findViewById(R.id.ll_subtitles).performClick();
        // The rows pick up the mode change after a short idle.
        idle(100);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_subtitle_cn).getVisibility());

        // one sentence over and over
        activity.findViewById(R.id.ll_sentences_cycle).performClick();
        assertEquals("单句循环已开启", ShadowToast.getTextOfLatestToast());
        idle(4000);
        // With the sentence loop on, four seconds never run past row 3: the position stays under
        // 11800 ms and row 3 stays selected.
        assertTrue(player.getCurrentPosition() < 11800);
        assertEquals(3, selectedRow(activity));
        // A second click turns the sentence loop off before the video loop is tried.
        activity.findViewById(R.id.ll_sentences_cycle).performClick();

        // the whole video over and over
        activity.findViewById(R.id.ll_cycle_play).performClick();
        assertEquals("循环播放已开启", ShadowToast.getTextOfLatestToast());
        idle(8000);
        assertTrue(player.isPlaying());
        // Eight idle seconds at 1.4x cover more than 11 s of video, which is past the 15 s end
        // from any point in row 3. So a position under 8000 ms while still playing shows that the
        // video started again.
        assertTrue(player.getCurrentPosition() < 8000);
    }

    @Test
    public void aSeekWhilePausedMovesTheSubtitleToo() throws Exception {
        VideoEnglishActivity activity = open();
        VideoView player = playerOf(activity);
        // The play button pauses the running player, so the seek below happens while paused.
        activity.findViewById(R.id.iv_play_video).performClick();
        assertFalse(player.isPlaying());

        // drag the bar to 85 %: near 12.75 s, the last line
        SeekBar bar = activity.findViewById(R.id.sb_seekBar);
        // x sits 85% of the way along the track between the paddings, and 0.85 × 15000 ms = 12750
        // ms.
        float x = bar.getPaddingLeft() + 0.85f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        tap(bar, x, bar.getHeight() / 2f);
        idle(600);
        assertTrue(player.getCurrentPosition() > 12000 && player.getCurrentPosition() < 13500);
        assertFalse(player.isPlaying());
        // Row 4, the last line, is selected even though nothing plays.
        assertEquals(4, selectedRow(activity));
    }

    @Test
    public void onMobileDataItAsksBeforePlaying() throws Exception {
        // Mobile data is set before the screen opens, so the player asks first.
        network(ConnectivityManager.TYPE_MOBILE);
        VideoEnglishActivity activity = open();
        ViewGroup container = activity.findViewById(R.id.video_play_container);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(prompt.getWindow().getDecorView()).contains("您正在使用手机流量观看，是否继续播放？"));
        // While the prompt is up, the container holds no video view yet.
        assertEquals(0, container.getChildCount());
        // while it asks, the tool bar and the seek bar are tapped: English only, video loop, a sentence back and on,
        // sentence loop
        for (int id : new int[]{R.id.ll_subtitles, R.id.ll_cycle_play, R.id.iv_before_sentence, R.id.iv_after_sentence,
                R.id.ll_sentences_cycle}) {
            activity.findViewById(id).performClick();
        }
        // This tap on the seek bar comes before any player exists.
        tap(activity.findViewById(R.id.sb_seekBar), 100, 10);

        prompt.findViewById(R.id.submit).performClick();
        VideoView player = playerOf(activity);
        // English-only mode, tapped while waiting, still holds on the overlay once the player
        // runs.
        assertEquals(View.GONE, container.findViewById(R.id.tv_subtitle_cn).getVisibility());
        // the loop takes the first line played
        idle(4000);
        // After four seconds the player is still playing under 2800 ms with row 0 selected.
        assertTrue(player.isPlaying() && player.getCurrentPosition() < 2800);
        assertEquals(0, selectedRow(activity));
    }
}
