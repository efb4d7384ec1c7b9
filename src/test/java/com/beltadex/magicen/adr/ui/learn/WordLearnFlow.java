/*
 * Holds the steps the learn-word tests share, taken the way a user takes them from the learn tab.
 * learnTab prepares the server through ApiRequests and opens the tab. The other helpers move on
 * from there: wordList, rows and row for the word list; startLearning, answer, choose and
 * nextQuestion for a session; detail and leave for a word's details. Most helpers wait on what the
 * screen shows, then idle for a fixed time so animations and layout settle.
 */
package com.beltadex.magicen.adr.ui.learn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.AppTestSupport;
import com.beltadex.magicen.adr.Screens;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.yaoniu.movieen.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Steps the learn-word tests share, taken as a user takes them from the learn tab. */
abstract class WordLearnFlow extends AppTestSupport {
    /**
     * Answer option ids in on-screen order, indexed by the learn screen's correctIndex.
     */
    static final int[] ANSWERS = {R.id.tv_answer_one, R.id.tv_answer_two, R.id.tv_answer_three, R.id.tv_answer_four};

    @Before
    public void device() {
        playsAnyMedia(200);
    }

    /** A new user with a plan on book b1 (and words marked mastered), as the app makes them; the learn tab. */
    MainActivity learnTab(int wordsPerDay, String... masteredWordIds) throws Exception {
        startApp();
        loginFreshUser();
        // The plan and the mastered words are set before MainActivity is built, so the tab loads
        // that state on creation.
        await((ResultCallback<Messages.BOOL_OBJ> cb) -> ApiRequests.updatePlanWordsPerDay("b1", wordsPerDay, cb));
        for (String wordId : masteredWordIds) {
            await((ResultCallback<Messages.BOOL_OBJ> cb) -> ApiRequests.updateWordStatus("b1", 2, wordId, cb));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_item_learn).performClick();
        waitFor(() -> texts(main).contains("小学核心词汇"));
        return main;
    }

    /** The server's first page of the book's words with a learn status. */
    static List<String> wordsWithStatus(int status) {
        // Reads the first page of 10 words of b1 with the given status straight from the server,
        // for comparing with a screen.
        return WordLearnFlow.<Messages.WORD_ITEM_RESULT>await(cb -> ApiRequests.getWordItems("b1", status, 0, 10, cb))
                .data.stream().map(WordItemResult::getWord).collect(Collectors.toList());
    }

    static WordListActivity wordList(MainActivity main) {
        main.findViewById(R.id.tv_word_list).performClick();
        return next(main, WordListActivity.class);
    }

    /** The rows of the word list's page for a learn status, once loaded. */
    static RecyclerView rows(WordListActivity list, int status) throws InterruptedException {
        // Each status has its own page fragment, marked by its "learnStatus" argument; the
        // matching one is used.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("learnStatus") == status) {
                View page = f.getView();
                RecyclerView rows = ((PtrRecyclerView) page.findViewById(R.id.prv_word_list)).getRefreshableView();
                // A page is ready once it shows rows or its empty message; the 500 ms idle then
                // lets layout settle.
                waitFor(() -> rows.getChildCount() > 0 || Screens.texts(page).contains("暂无单词"));
                idle(500);
                return rows;
            }
        }
        // No page for the status fails the test.
        throw new AssertionError("no page " + status);
    }

    static View row(RecyclerView rows, String word) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // contentEquals compares the word against the view's text without converting it to a
            // String first.
            if (word.contentEquals(((TextView) row.findViewById(R.id.tv_word_text)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + word);
    }

    static List<String> words(RecyclerView rows) {
        // Only rows laid out on screen are read, not the whole adapter, so pending layout runs
        // first.
        idle(100);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            words.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_word_text)).getText().toString());
        }
        return words;
    }

    /** The text marked in another colour. */
    static String marked(View text) {
        Spanned s = (Spanned) ((TextView) text).getText();
        // The first colour span is taken. Text with none makes the [0] lookup throw and fails the
        // test.
        ForegroundColorSpan span = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
        return s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
    }

    WordLearnActivity startLearning(MainActivity main) throws Exception {
        main.findViewById(R.id.tv_start_learn_word).performClick();
        WordLearnActivity learn = next(main, WordLearnActivity.class);
        // Learning has started once the first option has text, or once the summary shows because
        // no words are left.
        waitFor(() -> ((TextView) learn.findViewById(R.id.tv_answer_one)).length() > 0 || isFinished(learn));
        return learn;
    }

    static boolean isFinished(WordLearnActivity learn) {
        return learn.findViewById(R.id.ll_word_finish).getVisibility() == View.VISIBLE;
    }

    /** The option holding the right answer, which the user knows; the next one is wrong. */
    static View answer(WordLearnActivity learn, boolean right) throws Exception {
        // Reads the private correctIndex by reflection. For a wrong answer it takes the next
        // option, wrapping round: correct index 3 gives option 0.
        Field slot = WordLearnActivity.class.getDeclaredField("correctIndex");
        slot.setAccessible(true);
        return learn.findViewById(ANSWERS[(slot.getInt(learn) + (right ? 0 : 1)) % 4]);
    }

    /** Taps an option and lets its 500 ms of colours pass. */
    static void choose(View option) {
        option.performClick();
        // 600 ms covers the 500 ms the colours stay.
        idle(600);
    }

    /** A sound the server serves, e.g. "us/apple.mp3". */
    static DataSource audio(String path) throws Exception {
        // Builds the server base URL plus "media/audio/" plus the path, in the form compared with
        // played sounds.
        return DataSource.toDataSource(server().getBaseUrl() + "media/audio/" + path);
    }

    static WordDetailActivity detail(Activity from) throws Exception {
        WordDetailActivity detail = next(from, WordDetailActivity.class);
        // The page is ready once the word's text has loaded.
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_word_text)).length() > 0);
        return detail;
    }

    /** Leaves the details by a bottom-bar button, handing the result back. */
    static void leave(WordLearnActivity learn, WordDetailActivity detail, int button) {
        detail.findViewById(button).performClick();
        // The detail screen's result is not passed back on its own. receiveResult delivers its
        // code and intent to the learn screen for the request aimed at WordDetailActivity.
        Intent started = new Intent(learn, WordDetailActivity.class);
        shadowOf(learn).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    /** Waits for the next question or the summary. */
    static void nextQuestion(WordLearnActivity learn, List<String> before) throws InterruptedException {
        // before is a snapshot of the screen's texts: any change, or the summary, means the next
        // step has arrived. The 600 ms idle then lets it settle.
        waitFor(() -> isFinished(learn) || !texts(learn).equals(before));
        idle(600);
    }
}
