/*
 * Drives the mine tab's collected-programs and new-words screens after seeding a freshly logged-in
 * user's data through awaited ApiRequests calls. Tests wait on adapter item counts, because rows
 * arrive after a screen opens. Scrolling a page's last row into view with row() loads the next
 * page. Deletions are checked on screen and again by polling the server's counts.
 */
package com.beltadex.magicen.adr.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.beltadex.magicen.adr.Screens;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.ui.video.VideoDetailActivity;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The mine tab's lists: collected programs and the new-words book. */
@RunWith(RobolectricTestRunner.class)
public class CollectAndNewWordsTest extends AppSteps {
    /**
     * One more than the ten-row first page, so the second page holds exactly one word.
     */
    private static final String[] ELEVEN_WORDS = {"w_apple", "w_banana", "w_orange", "w_milk", "w_water", "w_bread",
            "w_egg", "w_cat", "w_dog", "w_bird", "w_fish"};

    /**
     * The rows live in the refreshable view inside the PtrRecyclerView, so counts and row lookups
     * go through that inner list.
     */
    private static RecyclerView list(Activity activity, int id) {
        return ((PtrRecyclerView) activity.findViewById(id)).getRefreshableView();
    }

    private static boolean shows(Activity activity, String text) {
        return Screens.texts(activity.getWindow().getDecorView()).contains(text);
    }

    /**
     * Awaiting each call before the next keeps the server's order, and the list shows the last one
     * collected first.
     */
    private static void collect(String... ids) {
        for (String id : ids) {
            AppSteps.<Messages.BOOL_OBJ>await(cb -> ApiRequests.setCollect(id, 1, cb));
        }
    }

    private static void addWords(String... ids) {
        for (String id : ids) {
            AppSteps.<Messages.BOOL_OBJ>await(cb -> ApiRequests.addNewWord(id, cb));
        }
    }

    /**
     * Asks for up to 20, more than any test stores, so the size is the full stored count whatever
     * the screen has loaded.
     */
    private static int collected() {
        return AppSteps.<Messages.PROG_LST_RESULT>await(cb -> ApiRequests.getCollectList(0, 20, cb)).data.size();
    }

    private static int newWords() {
        return AppSteps.<Messages.WORD_ITEM_RESULT>await(cb -> ApiRequests.getNewWords(0, 20, cb)).data.size();
    }

    @Test
    public void collectedProgramsArePagedAndARowOpensTheProgram() throws Exception {
        loginFreshUser();
        // Row 0 will be m201, collected last, and row 10 will be p101, collected first.
        collect("p101", "p102", "p103", "p104", "p105", "p106", "p107", "p108", "p109", "p110", "m201");
        Activity mine = openMineTab();
        tap(mine, R.id.ll_collect);
        CollectActivity collect = next(mine, CollectActivity.class);
        RecyclerView programs = list(collect, R.id.collect_list);
        waitFor(() -> programs.getAdapter().getItemCount() == 10);
        assertEquals("小镇时光", rowText(programs, 0, R.id.tv_program_name));
        // Showing row 9, the first page's last row, loads page two; the count reaching 11 shows it
        // was appended.
        row(programs, 9);
        waitFor(() -> programs.getAdapter().getItemCount() == 11);
        assertEquals("咖啡店点单", rowText(programs, 10, R.id.tv_program_name));

        // m201 opens VideoDetailActivity and p101 opens VideoEnglishActivity, each with its id as
        // the programId extra.
        tap(row(programs, 0));
        Intent detail = shadowOf(collect).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("m201", detail.getStringExtra("programId"));
        tap(row(programs, 10));
        Intent player = shadowOf(collect).getNextStartedActivity();
        assertEquals(VideoEnglishActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("p101", player.getStringExtra("programId"));
    }

    @Test
    public void deletingCollectedProgramsNeedsASelection() throws Exception {
        loginFreshUser();
        collect("p101", "p102", "p103");
        Activity mine = openMineTab();
        tap(mine, R.id.ll_collect);
        CollectActivity collect = next(mine, CollectActivity.class);
        RecyclerView programs = list(collect, R.id.collect_list);
        waitFor(() -> programs.getAdapter().getItemCount() == 3);

        // In edit mode, delete with nothing selected only shows a toast, and a row tap selects the
        // row instead of opening it, so the delete label then counts one.
        tap(collect, R.id.tv_edit);
        assertEquals("取消", text(collect, R.id.tv_edit));
        tap(collect, R.id.collect_delete);
        assertEquals("请选择要删除的收藏", ShadowToast.getTextOfLatestToast());
        tap(row(programs, 0));
        assertEquals("删除(1)", text(collect, R.id.collect_delete));
        tap(collect, R.id.collect_delete);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        // The adapter drops the row at once; the server count is polled because that request
        // finishes later.
        assertEquals(2, programs.getAdapter().getItemCount());
        assertEquals("编辑", text(collect, R.id.tv_edit));
        waitFor(() -> collected() == 2);

        // A new CollectActivity built afterwards must reach the empty state from the server's
        // data, not from the first screen's adapter.
        tap(collect, R.id.tv_edit);
        tap(collect, R.id.collect_all_check);
        tap(collect, R.id.collect_delete);
        assertTrue(shows(collect, "暂无收藏"));
        waitFor(() -> collected() == 0);
        CollectActivity again = Robolectric.buildActivity(CollectActivity.class).setup().get();
        waitFor(() -> shows(again, "暂无收藏"));
    }

    @Test
    public void newWordsBookIsPagedAndDeletesTheSelection() throws Exception {
        loginFreshUser();
        addWords(ELEVEN_WORDS);
        Activity mine = openMineTab();
        tap(mine, R.id.ll_new_words);
        NewWordsActivity book = next(mine, NewWordsActivity.class);
        RecyclerView words = list(book, R.id.new_words_list);
        waitFor(() -> words.getAdapter().getItemCount() == 10);
        // Rows show the word text, not the w_ id; fish, added last, comes first.
        assertEquals("fish", rowText(words, 0, R.id.tv_word_text));
        row(words, 9);
        waitFor(() -> words.getAdapter().getItemCount() == 11);
        assertEquals("apple", rowText(words, 10, R.id.tv_word_text));

        tap(book, R.id.tv_edit);
        tap(book, R.id.new_words_delete);
        assertEquals("请选择要删除的生词", ShadowToast.getTextOfLatestToast());
        tap(book, R.id.new_words_all_check);
        assertEquals("删除(11)", text(book, R.id.new_words_delete));
        tap(book, R.id.new_words_delete);
        assertEquals("已从生词本删除", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(book, "生词本还是空的"));
        waitFor(() -> newWords() == 0);
    }

    @Test
    public void theNextPageAfterADeletionBringsTheWordsThatMovedUp() throws Exception {
        loginFreshUser();
        addWords(ELEVEN_WORDS);
        NewWordsActivity book = Robolectric.buildActivity(NewWordsActivity.class).setup().get();
        RecyclerView words = list(book, R.id.new_words_list);
        waitFor(() -> words.getAdapter().getItemCount() == 10);
        tap(book, R.id.tv_edit);
        // Deleting fish leaves ten words on the server and nine rows on screen, and apple moves
        // from server position 10 to 9.
        tap(row(words, 0));
        tap(book, R.id.new_words_delete);
        waitFor(() -> newWords() == 10);

        // Row 8 is now the last row, so showing it loads the next page; ten rows with apple in row
        // 9 means the request started after the nine rows kept, where an offset of ten would skip
        // apple.
        row(words, 8);
        waitFor(() -> words.getAdapter().getItemCount() == 10);
        assertEquals("apple", rowText(words, 9, R.id.tv_word_text));
    }
}
