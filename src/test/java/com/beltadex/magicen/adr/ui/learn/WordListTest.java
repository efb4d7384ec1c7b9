/*
 * Tests WordListActivity opened through wordList. Its pages of rows are read with rows(list,
 * 0..2), and pages 1 and 2 are shown by tapping rl_learning and rl_master. Each tap on a row's
 * tv_mastery_set is checked twice: in the rows at once, and in the stored statuses through
 * wordsWithStatus, which the test polls with waitFor.
 */
package com.beltadex.magicen.adr.ui.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beltadex.magicen.adr.Screens;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WordListTest extends WordLearnFlow {

    @Test
    public void listsTheBooksWordsByStatusAndMovesThemBetweenLists() throws Exception {
        // With "w_banana" passed, banana starts out mastered: the counters read 39, 0 and 1, and
        // banana shows in the mastered list below.
        WordListActivity list = wordList(learnTab(10, "w_banana"));
        assertEquals(Arrays.asList("39", "0", "1"), Arrays.asList(
                Screens.texts(list.findViewById(R.id.tv_unearned_num)).get(0),
                Screens.texts(list.findViewById(R.id.tv_learning_num)).get(0),
                Screens.texts(list.findViewById(R.id.tv_master_num)).get(0)));

        RecyclerView unlearned = rows(list, 0);
        assertEquals(Arrays.asList("apple", "orange", "milk", "water"), words(unlearned).subList(0, 4));
        // the meanings are covered: a tap peeks at one, the title button shows or hides them all
        View cover = row(unlearned, "apple").findViewById(R.id.view_cover);
        assertEquals(View.VISIBLE, cover.getVisibility());
        cover.performClick();
        assertEquals(View.INVISIBLE, cover.getVisibility());
        // Peeking at one row leaves the covers of the other rows in place.
        assertEquals(View.VISIBLE, row(unlearned, "milk").findViewById(R.id.view_cover).getVisibility());
        list.findViewById(R.id.tv_display_translate).performClick();
        words(unlearned);
        // The title button's label flips between "隐藏释义" and "显示释义" with each tap.
        assertTrue(texts(list).contains("隐藏释义"));
        assertEquals(View.INVISIBLE, row(unlearned, "milk").findViewById(R.id.view_cover).getVisibility());
        list.findViewById(R.id.tv_display_translate).performClick();
        words(unlearned);
        assertTrue(texts(list).contains("显示释义"));
        assertEquals(View.VISIBLE, row(unlearned, "milk").findViewById(R.id.view_cover).getVisibility());

        // "+已掌握" takes the row out of its list, one after the other
        row(unlearned, "apple").findViewById(R.id.tv_mastery_set).performClick();
        // The row leaves the list right after the tap, before the status is stored.
        assertFalse(words(unlearned).contains("apple"));
        // stored before the next tap, so that the mastered list's newest-first order is the taps' order
        waitFor(() -> wordsWithStatus(2).size() == 2);
        row(unlearned, "orange").findViewById(R.id.tv_mastery_set).performClick();
        // With apple and orange gone, milk moves to the top of the unlearned list.
        assertEquals(Arrays.asList("milk", "water", "bread", "egg"), words(unlearned).subList(0, 4));
        waitFor(() -> wordsWithStatus(2).size() == 3);

        // nothing is being learned yet
        list.findViewById(R.id.rl_learning).performClick();
        RecyclerView learning = rows(list, 1);
        assertEquals(0, learning.getChildCount());
        // The empty-state text "暂无单词" sits on the grandparent of the RecyclerView, not in its
        // rows.
        assertTrue(Screens.texts((View) learning.getParent().getParent()).contains("暂无单词"));

        list.findViewById(R.id.rl_master).performClick();
        RecyclerView mastered = rows(list, 2);
        // Newest first: orange, then apple, then banana, which was mastered from the start.
        assertEquals(Arrays.asList("orange", "apple", "banana"), words(mastered));
        assertTrue(Screens.texts(row(mastered, "banana")).contains("-取消掌握"));
        // "-取消掌握" sends banana back to status 1, the learning list.
        row(mastered, "banana").findViewById(R.id.tv_mastery_set).performClick();
        assertEquals(Arrays.asList("orange", "apple"), words(mastered));
        waitFor(() -> wordsWithStatus(1).equals(Arrays.asList("banana")));
    }

    @Test
    public void twoQuickMarksAreBothStoredAndAPullReloadsTheFirstPage() throws Exception {
        // Without the second argument nothing starts out mastered, so two stored words means both
        // taps went through.
        WordListActivity list = wordList(learnTab(10));
        RecyclerView unlearned = rows(list, 0);
        row(unlearned, "apple").findViewById(R.id.tv_mastery_set).performClick();
        // The second tap comes with no wait after the first.
        row(unlearned, "orange").findViewById(R.id.tv_mastery_set).performClick();
        waitFor(() -> wordsWithStatus(2).size() == 2);

        PtrRecyclerView pull = (PtrRecyclerView) unlearned.getParent();
        // autoRefresh is expected to return true when it starts a pull.
        assertTrue(pull.autoRefresh());
        // The reload brings back a full first page of ten rows.
        waitFor(() -> unlearned.getAdapter().getItemCount() == 10);
        // apple and orange are left out of the reloaded page, and banana, not mastered on this
        // tab, now leads.
        assertEquals(Arrays.asList("banana", "milk", "water"), words(unlearned).subList(0, 3));
        // the pull has ended: another one can start
        assertTrue(pull.autoRefresh());
    }
}
