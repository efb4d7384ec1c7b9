package com.beltadex.magicen.adr.ui.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowSingleLinkMovementMethod.class)
public class WordLearnTest extends WordLearnFlow {

    private DataSource sound(int raw) {
        return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw);
    }

    private DataSource audio(String accent, String word) throws Exception {
        return DataSource.toDataSource(server().getBaseUrl() + "media/audio/" + accent + "/" + word + ".mp3");
    }

    @Test
    public void learnsAGroupInItsThreeModesToTheSummary() throws Exception {
        WordLearnActivity learn = startLearning(learnTab(2));
        assertEquals("apple", ((TextView) learn.findViewById(R.id.tv_word)).getText().toString());
        assertTrue(texts(learn).contains("美 ˈæpəl"));
        assertTrue(played.contains(audio("us", "apple")));
        // a user without membership gets the banner
        assertTrue(((ViewGroup) learn.findViewById(R.id.fl_ad_container)).getChildCount() > 0);

        boolean[] modes = new boolean[3];
        List<String> detailWords = new ArrayList<>();
        while (!isFinished(learn)) {
            String hint = ((TextView) learn.findViewById(R.id.tv_answer_select_hint)).getText().toString();
            if (learn.findViewById(R.id.tv_word).getVisibility() != View.VISIBLE) {
                assertEquals(View.VISIBLE, learn.findViewById(R.id.iv_word_play).getVisibility());
                modes[2] = true;
            } else {
                modes[hint.equals("请选择对应单词") ? 1 : 0] = true;
            }
            List<String> before = texts(learn);
            tap(rightAnswer(learn));
            assertEquals(sound(R.raw.word_practice_right), played.get(played.size() - 1));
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
        assertEquals(2, detailWords.size());
        List<String> summary = texts(learn);
        assertTrue(summary.containsAll(detailWords));
        assertTrue(summary.contains("明天复习"));
        assertTrue(summary.contains("开始拼写"));
        assertEquals(2, ((ViewGroup) learn.findViewById(R.id.rv_word_master)).getChildCount());
    }

    @Test
    public void aWrongAnswerColoursBothOptionsAndOpensTheWordsDetails() throws Exception {
        CoreConfig.setPronOnUS(app, false);
        WordLearnActivity learn = startLearning(learnTab(1));
        assertTrue(texts(learn).contains("英 ˈæpl"));
        assertTrue(played.contains(audio("uk", "apple")));
        List<String> before = texts(learn);
        tap(rightAnswer(learn));
        leave(learn, detail(learn), R.id.ll_next_word);
        nextQuestion(learn, before);

        // the word is being learned now: a wrong answer still shows its details
        View wrong = wrongAnswer(learn);
        View right = rightAnswer(learn);
        wrong.performClick();
        assertEquals(R.drawable.bg_word_answer_error, shadowOf(wrong.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_word_answer_correct, shadowOf(right.getBackground()).getCreatedFromResId());
        assertEquals(sound(R.raw.word_practice_error), played.get(played.size() - 1));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        WordDetailActivity detail = detail(learn);
        assertEquals("apple", ((TextView) detail.findViewById(R.id.tv_word_text)).getText().toString());
    }

    @Test
    public void aFailedRequestOffersARetryThatResendsTheSameAnswer() throws Exception {
        MainActivity main = learnTab(2);
        WordLearnActivity learn = startLearning(main);
        String baseUrl = server().getBaseUrl();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("api.base.url", "http://127.0.0.1:" + closedPort + "/");
        resetStatics();
        // "mastered" for apple does not reach the server
        learn.findViewById(R.id.ll_master).performClick();
        waitFor(() -> texts(learn).contains("加载失败，点击重试"));

        System.setProperty("api.base.url", baseUrl);
        resetStatics();
        learn.findViewById(R.id.loading_view).performClick();
        waitFor(() -> "banana".contentEquals(((TextView) learn.findViewById(R.id.tv_word)).getText()));
        assertFalse(texts(learn).contains("加载失败，点击重试"));
        Messages.WORD_ITEM_RESULT mastered = call(cb -> ApiRequests.getWordItems("b1", 2, 0, 10, cb));
        assertEquals(1, mastered.data.size());
        WordItemResult apple = mastered.data.get(0);
        assertEquals("apple", apple.getWord());
    }
}
