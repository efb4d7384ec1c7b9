package com.beltadex.magicen.adr.ui.learn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import com.beltadex.magicen.adr.model.WordItemResult;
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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/** Steps the learn-word tests share, taken as a user takes them from the learn tab. */
abstract class WordLearnFlow extends AppTestSupport {
    static final int[] ANSWERS = {R.id.tv_answer_one, R.id.tv_answer_two, R.id.tv_answer_three, R.id.tv_answer_four};

    final Application app = RuntimeEnvironment.getApplication();
    /** What the app gave the player (the device's part: it plays any source). */
    final List<DataSource> played = new ArrayList<>();

    @Before
    public void device() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
    }

    /** The reply of one of the app's requests. */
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

    /** A new user with a plan on book b1 (and words marked mastered), as the app makes them; the learn tab. */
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

    /** The server's first page of the book's words with a learn status. */
    static List<String> wordsWithStatus(int status) throws Exception {
        return WordLearnFlow.<Messages.WORD_ITEM_RESULT>call(cb -> ApiRequests.getWordItems("b1", status, 0, 10, cb))
                .data.stream().map(WordItemResult::getWord).collect(Collectors.toList());
    }

    static WordListActivity wordList(MainActivity main) {
        main.findViewById(R.id.tv_word_list).performClick();
        return opened(main, WordListActivity.class);
    }

    /** The rows of the word list's page for a learn status, once loaded. */
    static RecyclerView rows(WordListActivity list, int status) throws InterruptedException {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("learnStatus") == status) {
                View page = f.getView();
                RecyclerView rows = ((PtrRecyclerView) page.findViewById(R.id.prv_word_list)).getRefreshableView();
                waitFor(() -> rows.getChildCount() > 0 || Screens.texts(page).contains("暂无单词"));
                idle(500);
                return rows;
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
        idle(100);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            words.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_word_text)).getText().toString());
        }
        return words;
    }

    static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    /** The text marked in another colour. */
    static String marked(View text) {
        Spanned s = (Spanned) ((TextView) text).getText();
        ForegroundColorSpan span = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
        return s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
    }

    /** The screen the activity started last. */
    static <A extends Activity> A opened(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    WordLearnActivity startLearning(MainActivity main) throws Exception {
        main.findViewById(R.id.tv_start_learn_word).performClick();
        WordLearnActivity learn = opened(main, WordLearnActivity.class);
        waitFor(() -> ((TextView) learn.findViewById(R.id.tv_answer_one)).length() > 0 || isFinished(learn));
        return learn;
    }

    static boolean isFinished(WordLearnActivity learn) {
        return learn.findViewById(R.id.ll_word_finish).getVisibility() == View.VISIBLE;
    }

    /** The option holding the right answer, which the user knows; the next one is wrong. */
    static View answer(WordLearnActivity learn, boolean right) throws Exception {
        Field slot = WordLearnActivity.class.getDeclaredField("correctIndex");
        slot.setAccessible(true);
        return learn.findViewById(ANSWERS[(slot.getInt(learn) + (right ? 0 : 1)) % 4]);
    }

    /** Taps an option and lets its 500 ms of colours pass. */
    static void tap(View answer) {
        answer.performClick();
        idle(600);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for a condition that asks the server. */
    static void until(Callable<Boolean> condition) throws InterruptedException {
        waitFor(() -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A sound the server serves, e.g. "us/apple.mp3". */
    static DataSource audio(String path) throws Exception {
        return DataSource.toDataSource(server().getBaseUrl() + "media/audio/" + path);
    }

    static WordDetailActivity detail(Activity from) throws Exception {
        WordDetailActivity detail = opened(from, WordDetailActivity.class);
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_word_text)).length() > 0);
        return detail;
    }

    /** Leaves the details by a bottom-bar button, handing the result back. */
    static void leave(WordLearnActivity learn, WordDetailActivity detail, int button) {
        detail.findViewById(button).performClick();
        Intent started = new Intent(learn, WordDetailActivity.class);
        shadowOf(learn).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    /** Waits for the next question or the summary. */
    static void nextQuestion(WordLearnActivity learn, List<String> before) throws InterruptedException {
        waitFor(() -> isFinished(learn) || !texts(learn).equals(before));
        idle(600);
    }
}
