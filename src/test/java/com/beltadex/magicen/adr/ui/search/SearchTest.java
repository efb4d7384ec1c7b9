/*
 * Drives search from the home screen's search bar: typing, the suggestion list, and the results
 * list with its paging. It then checks the new-words add button on a result card, in the word
 * detail screen, and in the translate dialog opened from a word of an example sentence. Each add
 * or remove is checked by its toast, by the button's selected state, and by the server's new-word
 * ids polled through newWords().
 */
package com.beltadex.magicen.adr.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.magicen.adr.Screens;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.ui.learn.WordDetailActivity;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.beltadex.magicen.adr.ui.mine.AppSteps;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.widgets.WordTextView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Search from the home screen's search bar, and the new-words book's add and remove. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppSteps {

    /**
     * Every search test reaches SearchActivity by tapping the home screen's search bar.
     */
    private SearchActivity openSearch() throws Exception {
        MainActivity home = openApp();
        tap(home, R.id.ll_search_view);
        return next(home, SearchActivity.class);
    }

    /**
     * Sets the text directly, then lets 300 ms of idle time pass before the next step.
     */
    private static void type(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.et_search_keyword)).setText(text);
        idle(300);
    }

    private static RecyclerView results(SearchActivity search) {
        return ((PtrRecyclerView) search.findViewById(R.id.search_result_list)).getRefreshableView();
    }

    /** Runs a search and waits for its first page of rows. */
    private static RecyclerView search(SearchActivity search, String keyword, int rows) throws Exception {
        // The exact row count is the sign that this keyword's first page is on screen.
        type(search, keyword);
        tap(search, R.id.tv_search);
        waitFor(() -> results(search).getAdapter().getItemCount() == rows);
        return results(search);
    }

    /**
     * Returns stored word ids such as w_apple, not word texts, up to 20 of them.
     */
    private static List<String> newWords() {
        List<String> ids = new ArrayList<>();
        for (WordItemResult item : AppSteps.<Messages.WORD_ITEM_RESULT>await(cb -> ApiRequests.getNewWords(0, 20, cb)).data) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void searchSuggestsWordsThenShowsTheWordAndHighlightedProgramsPaged() throws Exception {
        SearchActivity search = openSearch();
        // Three letters bring up the suggestions; tapping the first both fills the box with
        // morning and runs the search, since four results appear with no tap on the search button.
        type(search, "mor");
        RecyclerView suggestions = search.findViewById(R.id.rv_search_association);
        waitFor(() -> suggestions.getVisibility() == View.VISIBLE);
        assertEquals("morning", rowText(suggestions, 0, R.id.tv_word_text));
        tap(row(suggestions, 0));
        assertEquals("morning", text(search, R.id.et_search_keyword));
        waitFor(() -> results(search).getAdapter().getItemCount() == 4);

        RecyclerView list = results(search);
        // Row 0 is the word card and the later rows are programs; the first ForegroundColorSpan in
        // a subtitle line must cover exactly the word morning.
        assertEquals("morning", rowText(list, 0, R.id.tv_word_text));
        Spanned line = (Spanned) ((TextView) row(list, 1).findViewById(R.id.tv_program_subtitles)).getText();
        ForegroundColorSpan mark = line.getSpans(0, line.length(), ForegroundColorSpan.class)[0];
        assertEquals("morning", line.subSequence(line.getSpanStart(mark), line.getSpanEnd(mark)).toString());
        // A program row starts VideoEnglishActivity with its id, here p101, as the programId
        // extra.
        tap(row(list, 1));
        Intent player = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoEnglishActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("p101", player.getStringExtra("programId"));

        // Searching for is fills a first page of eight rows; showing row 7, its last, loads the
        // next page, which here adds one more row.
        RecyclerView more = search(search, "is", 8);
        row(more, 7);
        waitFor(() -> more.getAdapter().getItemCount() == 9);
    }

    @Test
    public void searchWithNoResultsShowsNoData() throws Exception {
        SearchActivity search = openSearch();
        type(search, "zzqx");
        tap(search, R.id.tv_search);
        waitFor(() -> Screens.texts(search.getWindow().getDecorView()).contains("暂无数据"));
        // The no-data text appears while the adapter holds no rows.
        assertEquals(0, results(search).getAdapter().getItemCount());
    }

    @Test
    public void aWordAddedWhileLoggedOutAsksToLogIn() throws Exception {
        SearchActivity search = openSearch();
        // Logged out, the add button refuses with a toast, stays unselected and starts the login
        // screen.
        View add = row(search(search, "apple", 2), 0).findViewById(R.id.iv_add_new_word);
        tap(add);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isSelected());
        assertEquals(UserLoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newWordsAreAddedAndRemovedFromTheSearchCardWordDetailAndTranslateDialog() throws Exception {
        loginFreshUser();
        SearchActivity search = openSearch();
        RecyclerView list = search(search, "apple", 2);
        View card = row(list, 0);
        tap(card.findViewById(R.id.iv_add_new_word));
        assertEquals("已添加至生词本", ShadowToast.getTextOfLatestToast());
        waitFor(() -> newWords().contains("w_apple"));
        // The card was bound before the add; notifyItemChanged rebinds row 0 so the check reads a
        // freshly bound view.
        list.getAdapter().notifyItemChanged(0);
        assertTrue(row(list, 0).findViewById(R.id.iv_add_new_word).isSelected());

        // The detail screen's add button turns selected once apple is found in the book, so a tap
        // there removes it.
        tap(card.findViewById(R.id.iv_word_detail));
        WordDetailActivity detail = next(search, WordDetailActivity.class);
        View add = detail.findViewById(R.id.iv_add_new_word);
        waitFor(add::isSelected);
        tap(add);
        assertEquals("已从生词本移除", ShadowToast.getTextOfLatestToast());
        waitFor(() -> newWords().isEmpty());

        // A tap on "morning" in the first example sentence looks the word up in the translate dialog.
        WordTextView sentence = detail.findViewById(R.id.tv_sentence_en_one);
        // The span found at the first letter of morning is the word clicked; its range is set as
        // the text selection before onClick is called directly.
        Spannable text = (Spannable) sentence.getText();
        int start = text.toString().indexOf("morning");
        ClickableSpan word = text.getSpans(start, start + 1, ClickableSpan.class)[0];
        Selection.setSelection(text, text.getSpanStart(word), text.getSpanEnd(word));
        word.onClick(sentence);
        // The dialog is added by tag after the lookup, so it is waited for; adding from it stores
        // w_morning and selects its button.
        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("TranslateDialog") != null);
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("TranslateDialog");
        tap(dialog.getDialog().findViewById(R.id.iv_add_new_word));
        assertEquals("已添加至生词本", ShadowToast.getTextOfLatestToast());
        waitFor(() -> newWords().contains("w_morning"));
        assertTrue(dialog.getDialog().findViewById(R.id.iv_add_new_word).isSelected());
    }
}
