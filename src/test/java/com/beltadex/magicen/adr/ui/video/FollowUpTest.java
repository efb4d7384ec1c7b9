/*
 * Tests the read-along screen reached from the player's follow-up button. followUpIntent starts
 * the app on Wi-Fi, gives the media player shadow the video's duration, opens program p101 and
 * answers the permission request, returning the intent the player starts, or null. The tests build
 * FollowUpActivity from that intent and drive one subtitle row: record, wait for the score, play
 * the recording back, and reopen to check the remembered line. row waits until the list has bound
 * the asked position.
 */
package com.beltadex.magicen.adr.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.ui.share.AppFlows;
import com.beltadex.magicen.adr.util.FileUtils;
import com.beltadex.magicen.adr.widgets.wlv.WaveLineView;
import com.hello.video.player.VideoView;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * Read along from the player's follow-up button: each line plays and pauses at its end, the
 * user's reading is scored by the iFlytek evaluator, shown and played back, and the last line is
 * remembered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FollowUpTest extends AppFlows {

    @Test
    public void lineIsPlayedScoredPlayedBackAndRemembered() throws Exception {
        Intent intent = followUpIntent(true);
        // The controller is kept so this screen can be destroyed before a second one is built from
        // the same intent.
        ActivityController<FollowUpActivity> screen = Robolectric.buildActivity(FollowUpActivity.class, intent).setup();
        FollowUpActivity followUp = screen.get();
        VideoView video = followUp.findViewById(R.id.videoView);
        waitFor(video::isPlaying);
        // Four idle seconds outlast the first line, and the position lands in 2800–2999 ms, so
        // playback paused at the line's end instead of playing on.
        idle(4000);
        assertFalse(video.isPlaying());
        assertTrue(video.getCurrentPosition() >= 2800 && video.getCurrentPosition() < 3000);

        View row = row(followUp, 0);
        WaveLineView wave = row.findViewById(R.id.waveLineView);
        // Tapping the microphone starts recording, which shows the wave and the stop hint.
        row.findViewById(R.id.iv_record).performClick();
        assertEquals(View.VISIBLE, wave.getVisibility());
        assertEquals("点击波纹，结束录音", text(row, R.id.tv_record_hint));
        // After eight idle seconds the recording has ended and the score is shown.
        idle(8000);

        // Every word scores 4.2 of 5; the float just under 4.2 times 20, truncated, gives 83.
        TextView score = row.findViewById(R.id.tv_followup_score);
        assertEquals("83", score.getText().toString());
        assertEquals(View.VISIBLE, score.getVisibility());
        assertEquals(View.INVISIBLE, wave.getVisibility());
        assertEquals("点击话筒，开始录音", text(row, R.id.tv_record_hint));
        Spanned english = (Spanned) ((TextView) row.findViewById(R.id.tv_subtitle_en)).getText();
        // After this score, no word in the English line carries a ForegroundColorSpan.
        assertEquals(0, english.getSpans(0, english.length(), ForegroundColorSpan.class).length);

        String recording = FileUtils.getSubDirectory(app, "ise_p101") + "/p101_0.wav";
        // A WAV header alone is 44 bytes, so a larger file holds recorded audio.
        assertTrue(new File(recording).length() > 44);
        // A 1000 ms duration for the recording lets the playback below run and end under the
        // shadow media player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(1000, 0));
        score.performClick();
        idle(0);
        // The score is hidden while the recording plays back, and it returns once two idle seconds
        // have outlasted the 1000 ms clip.
        assertEquals(View.GONE, score.getVisibility());
        idle(2000);
        assertEquals(View.VISIBLE, score.getVisibility());

        // Row 2 is selected before the screen is destroyed, and a new screen from the same intent
        // jumps back to it with a toast.
        row(followUp, 2).performClick();
        screen.pause().stop().destroy();
        FollowUpActivity again = Robolectric.buildActivity(FollowUpActivity.class, intent).setup().get();
        assertEquals("已为你跳转到上次跟读位置", ShadowToast.getTextOfLatestToast());
        assertTrue(row(again, 2).isSelected());
    }

    @Test
    public void refusedMicrophoneKeepsThePlayer() throws Exception {
        // With the permissions refused the player starts no screen, so the intent is null.
        assertNull(followUpIntent(false));
        assertEquals(app.getString(R.string.get_permission_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void evaluationErrorIsToldAndTheRowReset() throws Exception {
        Intent intent = followUpIntent(true);
        // A line with no word to read, as a song's line in the subtitles
        ((ProgramInfo) intent.getSerializableExtra("program_info")).getSubtitlesList().get(0).setEn("♪ ♪");
        FollowUpActivity followUp = Robolectric.buildActivity(FollowUpActivity.class, intent).setup().get();
        View row = row(followUp, 0);

        row.findViewById(R.id.iv_record).performClick();
        // One idle second is enough for the failed evaluation to come back.
        idle(1000);

        assertEquals("评测失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.waveLineView).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_record).getVisibility());
        assertEquals("点击话筒，开始录音", text(row, R.id.tv_record_hint));
    }

    /**
     * The app on Wi-Fi opens p101 in the player; the follow-up button asks for the microphone and
     * storage, which the user grants or refuses. The screen the player then starts, or null.
     */
    private Intent followUpIntent(boolean grant) throws Exception {
        startApp();
        // The network is Wi-Fi, so the player starts without the mobile-data prompt that
        // PlayProgramTest checks.
        network(ConnectivityManager.TYPE_WIFI);
        // The shadow media player plays only sources it has info for. The key is the URL the
        // player loads for p101, with a length of 15000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server().getBaseUrl() + "media/video/v1.mp4"),
                new ShadowMediaPlayer.MediaInfo(15000, 0));
        VideoEnglishActivity player = open(VideoEnglishActivity.class,
                new Intent(app, VideoEnglishActivity.class).putExtra("programId", "p101"), "早上好！能给我来杯咖啡吗？");
        player.findViewById(R.id.ll_follow_up).performClick();
        answerPermissions(player, grant);
        // The follow-up screen is started only after a grant, so this is null when the user
        // refuses.
        return shadowOf(player).getNextStartedActivity();
    }

    private static View row(FollowUpActivity screen, int position) throws Exception {
        RecyclerView list = screen.findViewById(R.id.rv_subtitles);
        // RecyclerView binds rows during layout, which can come after setup, so the view holder is
        // awaited.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
