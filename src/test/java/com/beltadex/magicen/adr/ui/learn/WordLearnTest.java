/*
 * Robolectric tests drive WordLearnActivity with the helpers inherited from WordLearnFlow. Each
 * test starts a session, picks an option through answer and choose, follows any WordDetailActivity
 * that opens with detail and leave, and then moves on with nextQuestion, which is given the screen
 * texts captured before the answer. Sound checks read the shared played list by index: its size is
 * taken before an answer and the entry at that index is read after it. The tests cover the three
 * question modes up to the summary, wrong answers and "看释义", a retry after a failed request, and a
 * second tap while the answer colours show.
 */
package com.beltadex.magicen.adr.ui.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.config.CoreConfig;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WordLearnTest extends WordLearnFlow {

    /**
     * Builds the android.resource URI of a raw sound from the package name and the resource id, so
     * it can be compared with the entries of played.
     */
    private DataSource sound(int raw) {
        return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw);
    }

    @Test
    public void learnsAGroupInItsThreeModesToTheSummary() throws Exception {
        // The first question shows apple with the US phonetic and plays the US audio, since this
        // test leaves the pronunciation setting alone.
        WordLearnActivity learn = startLearning(learnTab(2));
        assertEquals("apple", ((TextView) learn.findViewById(R.id.tv_word)).getText().toString());
        assertTrue(texts(learn).contains("美 ˈæpəl"));
        assertTrue(played.contains(audio("us/apple.mp3")));
        // a user without membership gets the banner
        assertTrue(((ViewGroup) learn.findViewById(R.id.fl_ad_container)).getChildCount() > 0);

        // Index 2 is the listening mode, where tv_word is hidden and only the play icon shows.
        // Index 1 is the hint "请选择对应单词", and index 0 is any other hint with the word shown.
        boolean[] modes = new boolean[3];
        List<String> detailWords = new ArrayList<>();
        // Every pass answers correctly, so the loop ends only if right answers alone carry the
        // session to its summary.
        while (!isFinished(learn)) {
            String hint = ((TextView) learn.findViewById(R.id.tv_answer_select_hint)).getText().toString();
            if (learn.findViewById(R.id.tv_word).getVisibility() != View.VISIBLE) {
                assertEquals(View.VISIBLE, learn.findViewById(R.id.iv_word_play).getVisibility());
                modes[2] = true;
            } else {
                modes[hint.equals("请选择对应单词") ? 1 : 0] = true;
            }
            List<String> before = texts(learn);
            // Reading played at this index picks the sound the answer played, not the word audio
            // queued earlier.
            int sounds = played.size();
            choose(answer(learn, true));
            assertEquals(sound(R.raw.word_practice_right), played.get(sounds));
            // a new word shows its details after the answer
            if (shadowOf(learn).peekNextStartedActivity() != null) {
                WordDetailActivity detail = detail(learn);
                assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bottom_view).getVisibility());
                detailWords.add(((TextView) detail.findViewById(R.id.tv_word_text)).getText().toString());
                leave(learn, detail, R.id.ll_next_word);
            }
            nextQuestion(learn, before);
        }
        assertTrue(modes[0] && modes[1] && modes[2]);
        // Two detail screens were seen in the loop; the summary's rv_word_master is expected to
        // hold the same number of rows.
        assertEquals(2, detailWords.size());
        List<String> summary = texts(learn);
        assertTrue(summary.containsAll(detailWords));
        assertTrue(summary.contains("明天复习"));
        assertTrue(summary.contains("开始拼写"));
        assertEquals(2, ((ViewGroup) learn.findViewById(R.id.rv_word_master)).getChildCount());
    }

    @Test
    public void aWrongAnswerColoursBothOptionsAndOpensTheWordsDetails() throws Exception {
        // The British setting is stored before the session starts, so the first word shows the "英"
        // phonetic and plays the uk audio.
        CoreConfig.setPronOnUS(app, false);
        WordLearnActivity learn = startLearning(learnTab(1));
        assertTrue(texts(learn).contains("英 ˈæpl"));
        assertTrue(played.contains(audio("uk/apple.mp3")));
        // "看释义" marks the right option and shows the details; the word is asked again
        View right = answer(learn, true);
        List<String> before = texts(learn);
        choose(learn.findViewById(R.id.ll_meaning));
        // The right option was looked up before the tap, so its background is checked on that same
        // view.
        assertEquals(R.drawable.bg_word_answer_correct, shadowOf(right.getBackground()).getCreatedFromResId());
        leave(learn, detail(learn), R.id.ll_next_word);
        nextQuestion(learn, before);
        // The word answered through "看释义" is asked again as the next question.
        assertEquals("apple", ((TextView) learn.findViewById(R.id.tv_word)).getText().toString());
        // the word is being learned now: a right answer goes straight on
        before = texts(learn);
        choose(answer(learn, true));
        assertNull(shadowOf(learn).peekNextStartedActivity());
        nextQuestion(learn, before);

        // Both options are looked up before the click, because the assertions compare the
        // backgrounds of these exact views.
        View wrong = answer(learn, false);
        right = answer(learn, true);
        wrong.performClick();
        assertEquals(R.drawable.bg_word_answer_error, shadowOf(wrong.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_word_answer_correct, shadowOf(right.getBackground()).getCreatedFromResId());
        assertEquals(sound(R.raw.word_practice_error), played.get(played.size() - 1));
        // 600 ms of looper time lets the delayed detail screen open; the last test relies on the
        // same delay.
        idle(600);
        WordDetailActivity detail = detail(learn);
        assertEquals("apple", ((TextView) detail.findViewById(R.id.tv_word_text)).getText().toString());
        // "已掌握" on the details ends the word
        before = texts(learn);
        leave(learn, detail, R.id.ll_master);
        nextQuestion(learn, before);
        assertTrue(isFinished(learn));
        assertTrue(texts(learn).contains("已掌握"));
    }

    @Test
    public void aFailedRequestOffersARetryThatResendsTheSameAnswer() throws Exception {
        WordLearnActivity learn = startLearning(learnTab(2));
        String baseUrl = server().getBaseUrl();
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket at once leaves that port with
        // no listener, so requests to it fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("api.base.url", "http://127.0.0.1:" + closedPort + "/");
        // resetStatics follows each change of the property, before the next request is made.
        resetStatics();
        // "mastered" for apple does not reach the server
        learn.findViewById(R.id.ll_master).performClick();
        waitFor(() -> texts(learn).contains("加载失败，点击重试"));

        System.setProperty("api.base.url", baseUrl);
        resetStatics();
        // Tapping the loading view is the retry. It has to bring banana, the next word, so the
        // answer for apple went through.
        learn.findViewById(R.id.loading_view).performClick();
        waitFor(() -> "banana".contentEquals(((TextView) learn.findViewById(R.id.tv_word)).getText()));
        assertFalse(texts(learn).contains("加载失败，点击重试"));
        // Only apple has status 2, so the retried "mastered" was stored once.
        assertEquals(Arrays.asList("apple"), wordsWithStatus(2));
    }

    @Test
    public void aSecondTapWhileTheColoursShowIsIgnored() throws Exception {
        WordLearnActivity learn = startLearning(learnTab(2));
        // Wrong then right are tapped with no time between, while the colours of the first tap
        // still show.
        answer(learn, false).performClick();
        answer(learn, true).performClick();
        idle(600);
        // The detail screen from the wrong answer opens after the delay; no second activity
        // follows, so the second tap had no effect.
        detail(learn);
        assertNull(shadowOf(learn).peekNextStartedActivity());
    }
}
