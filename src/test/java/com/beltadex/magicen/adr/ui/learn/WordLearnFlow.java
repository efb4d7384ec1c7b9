package com.beltadex.magicen.adr.ui.learn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.AppTestSupport;
import com.beltadex.magicen.adr.Screens;
import com.beltadex.magicen.adr.cache.AppInitializer;
import com.beltadex.magicen.adr.cache.DataCache;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.yaoniu.movieen.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Steps the learn-word tests share: a fresh user with a plan on the first book, the main screen on
 * its learn tab, and answering the quiz as a user would.
 */
abstract class WordLearnFlow extends AppTestSupport {
    static final int[] ANSWERS = {R.id.tv_answer_one, R.id.tv_answer_two, R.id.tv_answer_three, R.id.tv_answer_four};

    final Application app = RuntimeEnvironment.getApplication();
    /** What the app gave the player, in order: the device's part, which plays any source. */
    final List<DataSource> played = new ArrayList<>();

    @Before
    public void device() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
    }

    /** The reply of one of the app's requests, waited for on the main looper. */
    static <T> T call(Consumer<ResultCallback<T>> request) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        request.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onError(ErrorType errorType) {
                throw new AssertionError(errorType);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * Starts the app, logs a new user in and adds a plan for book b1 as LearnPlanActivity does
     * (and marks the given words mastered as the word list does); opens the learn tab.
     */
    MainActivity learnTab(int wordsPerDay, String... masteredWordIds) throws Exception {
        CoreConfig.setProtocolArgumented(app, true);
        AppInitializer.initialize(app);
        waitFor(() -> DataCache.getExistingInstance().getAppConfig() != null);
        Messages.USER_INFO user = call(cb -> ApiRequests.loginWithThirdParty("2", "learner-" + System.nanoTime(), "小明", null, cb));
        UserSession.setUser(user.data);
        call((ResultCallback<Messages.BOOL_OBJ> cb) -> ApiRequests.updatePlanWordsPerDay("b1", wordsPerDay, cb));
        for (String wordId : masteredWordIds) {
            call((ResultCallback<Messages.BOOL_OBJ> cb) -> ApiRequests.updateWordStatus("b1", 2, wordId, cb));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_item_learn).performClick();
        waitFor(() -> texts(main).contains("小学核心词汇"));
        return main;
    }

    /** The learn tab's word list, with its pages loaded as they come into view. */
    static WordListActivity wordList(MainActivity main) {
        main.findViewById(R.id.tv_word_list).performClick();
        return opened(main, WordListActivity.class);
    }

    /** The rows of the word list's page for a learn status, once loaded. */
    static RecyclerView rows(WordListActivity list, int status) throws InterruptedException {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("learnStatus") == status) {
                View page = f.getView();
                waitFor(() -> page.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE
                        || Screens.texts(page).contains("暂无单词"));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return ((PtrRecyclerView) page.findViewById(R.id.prv_word_list)).getRefreshableView();
            }
        }
        throw new AssertionError("no page " + status);
    }

    static View row(RecyclerView rows, String word) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (word.contentEquals(((TextView) row.findViewById(R.id.tv_word_text)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + word);
    }

    static List<String> words(RecyclerView rows) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> words = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            words.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_word_text)).getText().toString());
        }
        return words;
    }

    static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    /** Builds the screen the activity started last, checking its class. */
    static <A extends Activity> A opened(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The learn tab's start button, up to the first question. */
    WordLearnActivity startLearning(MainActivity main) throws Exception {
        main.findViewById(R.id.tv_start_learn_word).performClick();
        WordLearnActivity learn = opened(main, WordLearnActivity.class);
        waitFor(() -> ((TextView) learn.findViewById(R.id.tv_answer_one)).length() > 0 || isFinished(learn));
        return learn;
    }

    static boolean isFinished(WordLearnActivity learn) {
        return learn.findViewById(R.id.ll_word_finish).getVisibility() == View.VISIBLE;
    }

    /** The slot of the right answer, which the user knows. */
    static View rightAnswer(WordLearnActivity learn) throws Exception {
        Field slot = WordLearnActivity.class.getDeclaredField("correctIndex");
        slot.setAccessible(true);
        return learn.findViewById(ANSWERS[slot.getInt(learn)]);
    }

    static View wrongAnswer(WordLearnActivity learn) throws Exception {
        for (int id : ANSWERS) {
            View v = learn.findViewById(id);
            if (v != rightAnswer(learn)) {
                return v;
            }
        }
        throw new AssertionError();
    }

    /** Taps an option and lets its 500 ms of colours pass. */
    static void tap(View answer) {
        answer.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The word's detail page the session opened, loaded. */
    static WordDetailActivity detail(Activity from) throws Exception {
        WordDetailActivity detail = opened(from, WordDetailActivity.class);
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_word_text)).length() > 0);
        return detail;
    }

    /** Leaves the detail page by a bottom-bar button and hands its result back to the session. */
    static void leave(WordLearnActivity learn, WordDetailActivity detail, int button) {
        detail.findViewById(button).performClick();
        Intent started = new Intent(learn, WordDetailActivity.class);
        shadowOf(learn).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    /** Waits for the next question (or the summary) after an answer went out. */
    static void nextQuestion(WordLearnActivity learn, List<String> before) throws InterruptedException {
        waitFor(() -> isFinished(learn) || !texts(learn).equals(before));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
