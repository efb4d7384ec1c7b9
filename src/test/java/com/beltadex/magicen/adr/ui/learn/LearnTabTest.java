/*
 * Tests the learn tab in MainActivity in three states: logged out, logged in with a plan and a
 * history item, and after a book is learned to the end. It also provides addPlan and openLearnTab,
 * which the other learn tests import statically. Both helpers act on shared app state, so callers
 * start the app first, and addPlan also needs a logged-in user. Plans and word statuses are set
 * through ApiRequests before the activity is built, so the tab loads them on creation.
 */
package com.beltadex.magicen.adr.ui.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beltadex.magicen.adr.AppTestSupport;
import com.beltadex.magicen.adr.history.HistoryManager;
import com.beltadex.magicen.adr.model.HistoryItem;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The learn tab, logged out and logged in. Also the tab and plan helpers of the learn tests. */
@RunWith(RobolectricTestRunner.class)
public class LearnTabTest extends AppTestSupport {

    /** Gives a logged-in user a plan through the app's own request (what "保存修改" sends). */
    static void addPlan(String bookId, int wordsPerDay) {
        // Goes through the same request the plan screen sends, so the plan exists before any
        // screen asks for it.
        LearnTabTest.<Messages.BOOL_OBJ>await(cb -> ApiRequests.updatePlanWordsPerDay(bookId, wordsPerDay, cb));
    }

    /** MainActivity as the splash screen opens it, switched to the learn tab by its button. */
    static MainActivity openLearnTab() {
        // setup() takes the activity through create, start and resume. The looper is idled after
        // the tab click so the switch has finished when callers read views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_item_learn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void loggedOutShowsPlaceholdersAndStartOrCardAskToLogIn() throws Exception {
        startApp();
        MainActivity main = openLearnTab();
        List<String> texts = texts(main);
        // A logged-out user sees placeholders. The joined text list is passed as the failure
        // message, so a miss shows what was on screen.
        assertTrue(texts.toString(), texts.contains("没有正在学的单词书") && texts.contains("0/0词") && texts.contains("开始学习"));
        assertTrue(texts.contains("还没有观看记录，去首页看看吧"));

        // Both the start button and the book card send the user to log in, with the same toast.
        for (int id : new int[]{R.id.tv_start_learn_word, R.id.rl_words_detail}) {
            main.findViewById(id).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void loggedInShowsTheCurrentBookItsCountsAndTheRecentHistory() throws Exception {
        startApp();
        loginFreshUser();
        addPlan("b2", 15);
        // Saved at position 7500 of 15000, which the row shows as "观看至50%".
        HistoryManager.getInstance(app).save(new HistoryItem("p103", 1, "介绍我的家人", null, 1, 0, 15000, 7500));

        MainActivity main = openLearnTab();
        waitFor(() -> texts(main).contains("初中必备词汇"));
        List<String> texts = texts(main);
        // A fresh b2 plan shows 0 of its 40 words, 0%, and the chosen 15 a day.
        assertTrue(texts.toString(), texts.contains("已完成0%") && texts.contains("0/40词") && texts.contains("开始学习"));
        assertTrue(texts.contains("15") && texts.contains("单词列表"));

        RecyclerView strip = main.findViewById(R.id.rv_video_record_list);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertTrue(texts.toString(), texts.contains("介绍我的家人") && texts.contains("观看至50%"));
        strip.getChildAt(0).performClick();
        assertEquals("p103", shadowOf(main).getNextStartedActivity().getStringExtra("programId"));
    }

    @Test
    public void aBookLearnedToTheEndThenAnotherBookStartsLearningAgain() throws Exception {
        startApp();
        loginFreshUser();
        addPlan("b1", 20);
        // All 40 words of b1 are set to status 2 one by one, which finishes the book. The tab then
        // offers "换本词书".
        for (WordItemResult word : LearnTabTest.<Messages.WORD_ITEM_RESULT>await(cb -> ApiRequests.getWordItems("b1", 0, 0, 40, cb)).data) {
            await((ResultCallback<Messages.BOOL_OBJ> cb) -> ApiRequests.updateWordStatus("b1", 2, word.getId(), cb));
        }
        // The controller is kept so the same activity can later be paused and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.nav_item_learn).performClick();
        waitFor(() -> texts(main).contains("换本词书"));

        // the user switches to another book on the plan screen and comes back
        addPlan("b2", 20);
        // Pause then resume makes the tab load the plan again, picking up b2 without building a
        // new activity.
        controller.pause().resume();
        waitFor(() -> texts(main).contains("初中必备词汇"));
        main.findViewById(R.id.tv_start_learn_word).performClick();
        // With unlearned words in the current book, the start button opens WordLearnActivity.
        assertEquals(WordLearnActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
