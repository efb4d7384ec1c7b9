/*
 * Tests choosing a word book from the learn tab as a new user: filtering the chooser, opening a
 * book's plan, changing words per day and saving. After saving, a new MainActivity must show the
 * book on its card. drag is also used by LearnPlanTest to set words per day by touch rather than
 * through the bar's own setters.
 */
package com.beltadex.magicen.adr.ui.learn;

import static com.beltadex.magicen.adr.ui.learn.LearnTabTest.openLearnTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.AppTestSupport;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.beltadex.magicen.adr.widgets.seekbar.RangeSeekBar;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Choosing a word book from the learn tab, on to its plan and back. */
@RunWith(RobolectricTestRunner.class)
public class WordBookTest extends AppTestSupport {

    /** Drags the seek bar's thumb to a value, as a finger would (the bar spans 5 to 200). */
    static void drag(RangeSeekBar bar, int value) {
        // The thumb travels between points inset 12 dp from each padded edge, converted to pixels
        // with the screen density.
        float edge = 12 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + edge;
        float right = bar.getWidth() - bar.getPaddingRight() - edge;
        // Values map linearly across the 195 steps from 5 to 200. Value 10 lands 5/195, about
        // 2.6%, of the way along; value 25 lands 20/195, about 10.3%.
        float x = left + (right - left) * (value - 5) / 195f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap there; y is 40 px into the
        // bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 40, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 40, 0));
    }

    @Test
    public void pickABookSetWordsPerDayAndSeeItOnTheLearnTab() throws Exception {
        startApp();
        loginFreshUser();
        MainActivity main = openLearnTab();
        // A user with no plan sees "添加词书" on the card.
        waitFor(() -> texts(main).contains("添加词书"));
        main.findViewById(R.id.tv_start_learn_word).performClick();

        WordBookActivity books = next(main, WordBookActivity.class);
        waitFor(() -> texts(books).contains("初中必备词汇"));
        List<String> shown = texts(books);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("基础", "考试", "全部", "小学", "初中", "小学核心词汇")));

        ViewGroup tags = books.findViewById(R.id.single_flow_layout);
        // The third tag is checked by its effect: the primary-school book leaves the list and the
        // junior-high book stays.
        tags.getChildAt(2).performClick();
        waitFor(() -> !texts(books).contains("小学核心词汇"));
        assertTrue(texts(books).contains("初中必备词汇"));
        RecyclerView grid = books.findViewById(R.id.word_feed_list);
        grid.getChildAt(0).performClick();

        LearnPlanActivity plan = next(books, LearnPlanActivity.class);
        // The book is handed to the plan screen as the "bookId" extra.
        assertEquals("b2", plan.getIntent().getStringExtra("bookId"));
        waitFor(() -> texts(plan).contains("初中必备词汇"));
        assertTrue(texts(plan).contains("保存修改"));
        assertEquals("2", ((TextView) plan.findViewById(R.id.tv_word_finish_day)).getText().toString());
        drag(plan.findViewById(R.id.sb_word_per_day), 10);
        // b2's 40 words take 2 days at first; at 10 a day they take 4.
        assertEquals("4", ((TextView) plan.findViewById(R.id.tv_word_finish_day)).getText().toString());
        plan.findViewById(R.id.tv_book_revise).performClick();
        waitFor(plan::isFinishing);
        // Saving closes both the plan screen and the chooser under it.
        assertTrue(books.isFinishing());

        MainActivity again = openLearnTab();
        waitFor(() -> texts(again).contains("初中必备词汇"));
        List<String> card = texts(again);
        // A new MainActivity loads the saved plan: 0 of 40 words at 10 a day, with no add-book
        // prompt.
        assertTrue(card.toString(), card.contains("0/40词") && card.contains("10") && card.contains("开始学习"));
        assertFalse(card.contains("添加词书"));
    }
}
