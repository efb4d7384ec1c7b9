/*
 * Opens the details of "apple" from the learn tab's word list and checks what the page shows and
 * plays. It also checks the video sentence that opens a program at its start time, and adding the
 * word to the new-words book logged in and then logged out. Sounds are compared as DataSource
 * values built by audio, against the latest entry of played. The expected program comes from the
 * same server request the page uses.
 */
package com.beltadex.magicen.adr.ui.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * A fixed 360x640 dp screen gives the page's views a size, so they are laid out and can be
 * clicked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WordDetailTest extends WordLearnFlow {

    @Test
    public void showsAWordWithItsSoundsSentencesAndVideos() throws Exception {
        WordListActivity list = wordList(learnTab(10));
        row(rows(list, 0), "apple").performClick();
        WordDetailActivity detail = detail(list);
        List<String> texts = texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("apple", "美 ˈæpəl", "英 ˈæpl", "n. 苹果",
                "I eat an apple every morning.", "我每天早上吃一个苹果。", "apple pie", "苹果派", "健康生活小贴士")));
        // out of a learning session there is no mastered/next bar
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom_view).getVisibility());
        // Opening the page has already played the US sound; each tap below plays another, so the
        // latest entry in played is compared each time.
        assertEquals(audio("us/apple.mp3"), played.get(played.size() - 1));
        detail.findViewById(R.id.ll_phonetic_uk).performClick();
        assertEquals(audio("uk/apple.mp3"), played.get(played.size() - 1));
        detail.findViewById(R.id.iv_play_sentence_two).performClick();
        assertEquals(audio("sentence/w_apple_1_us.mp3"), played.get(played.size() - 1));

        // The first example sentence colours the word itself.
        assertEquals("apple", marked(detail.findViewById(R.id.tv_sentence_en_one)));

        // a video sentence opens the program at its time
        ProgramInfo video = await((ResultCallback<Messages.WORDPROG_INFO_RESULT> cb) ->
                ApiRequests.getWordProgInfo("w_apple", cb)).data.getProgList().get(0);
        detail.findViewById(R.id.rl_video_sentence_one).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoEnglishActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getId(), play.getStringExtra("programId"));
        assertEquals(video.getSubtitles().getSt(), play.getIntExtra("videoSt", -1));
        // A start above 0 shows that a real time is passed on, not a default.
        assertTrue(video.getSubtitles().getSt() > 0);

        detail.findViewById(R.id.iv_add_new_word).performClick();
        assertEquals("已添加至生词本", ShadowToast.getTextOfLatestToast());
        // Adding is confirmed on the server, whose first page of new words is polled until apple
        // appears.
        waitFor(() -> WordLearnFlow.<Messages.WORD_ITEM_RESULT>await(cb -> ApiRequests.getNewWords(0, 10, cb))
                .data.stream().anyMatch(w -> w.getWord().equals("apple")));

        // logged out, adding asks to log in first
        UserSession.logout();
        // After logout the same button asks the user to log in instead of adding.
        detail.findViewById(R.id.iv_add_new_word).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(UserLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
