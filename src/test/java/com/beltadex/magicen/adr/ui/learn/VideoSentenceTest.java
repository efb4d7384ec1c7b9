/*
 * Follows a word from the learn tab's word list to its details, then to the list of programs that
 * say it. That list is checked against the server's own answer to the same request for the first
 * page of 10. The flow steps and the marked helper come from WordLearnFlow. The expected list is
 * fetched only after the screen has loaded, so both read the same server state.
 */
package com.beltadex.magicen.adr.ui.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.beltadex.magicen.adr.Screens;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A fixed 360x640 dp screen gives the lists a size, so their rows are laid out and can be read and
 * clicked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoSentenceTest extends WordLearnFlow {

    @Test
    public void listsEveryVideoThatSaysTheWord() throws Exception {
        WordListActivity list = wordList(learnTab(10));
        row(rows(list, 0), "water").performClick();
        WordDetailActivity detail = detail(list);
        detail.findViewById(R.id.tv_more_video_sentence).performClick();
        VideoSentenceActivity more = next(detail, VideoSentenceActivity.class);
        PtrRecyclerView ptr = more.findViewById(R.id.ptr_video_sentence_list);
        RecyclerView videos = ptr.getRefreshableView();
        // The test first waits for rows to appear, then for the end-of-list label that follows the
        // empty next page.
        waitFor(() -> videos.getChildCount() > 0);
        // the whole list fits: the next page comes back empty and the list ends there
        waitFor(() -> Screens.texts(ptr).contains("没有更多了"));

        List<ProgramInfo> expected = await((ResultCallback<Messages.PROG_LST_RESULT> cb) ->
                ApiRequests.getWordProgList("water", 0, 10, cb)).data;
        // The server returns 3 programs for "water", and each is shown in the same order. Row i is
        // checked against program i by title and Chinese subtitle.
        assertEquals(3, expected.size());
        assertEquals(3, videos.getChildCount());
        for (int i = 0; i < 3; i++) {
            List<String> texts = Screens.texts(videos.getChildAt(i));
            assertTrue(texts.toString(), texts.contains(expected.get(i).getTitle()));
            assertTrue(texts.toString(), texts.contains(expected.get(i).getSubtitles().getCn()));
        }
        // The coloured span in the English subtitle is the word itself, lowercased so a
        // capitalised form still matches.
        assertEquals("water", marked(videos.getChildAt(0).findViewById(R.id.tv_prog_en)).toLowerCase());

        videos.getChildAt(1).performClick();
        Intent play = shadowOf(more).getNextStartedActivity();
        assertEquals(VideoEnglishActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(expected.get(1).getId(), play.getStringExtra("programId"));
        // The click passes the program id and its subtitle start as "videoSt"; the -1 default
        // would expose a missing extra.
        assertEquals(expected.get(1).getSubtitles().getSt(), play.getIntExtra("videoSt", -1));
    }
}
