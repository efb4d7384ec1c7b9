/*
 * Tests the group spelling screen WordGroupWriteActivity. It is reached either from the learning
 * summary's tv_start_write or built directly with a "wordItemList" extra. Its pages sit in the
 * ViewPager inside the BannerView. page() returns the page aligned with the view, and spell()
 * types into that page and taps verify once; a second verify tap after a result moves on. The
 * "n/total" counter counts distinct words. Words spelled wrongly, or shown through the tip, come
 * round again, and the summary lists words with more mistakes first.
 */
package com.beltadex.magicen.adr.ui.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.beltadex.magicen.adr.Screens;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.widgets.banner.BannerView;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WordWriteGroupTest extends WordLearnFlow {

    /** The page in view, once the page scroll has run to its end (what drawing frames do on a device). */
    private static View page(WordGroupWriteActivity write) {
        // One second of looper time lets the page change start; the two computeScroll calls then
        // move the scroll on, as frames would.
        idle(1000);
        ViewPager pager = (ViewPager) ((BannerView<?>) write.findViewById(R.id.bv_write_view)).getChildAt(0);
        pager.computeScroll();
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scrollX is the one filling the view.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // No aligned page fails the test.
        throw new AssertionError();
    }

    /** Types into the page in view (after a check the new letters start a new answer) and confirms; the page's texts afterwards. */
    private static List<String> spell(WordGroupWriteActivity write, String text) {
        View page = page(write);
        ((EditText) page.findViewById(R.id.ed_write_word)).append(text);
        write.findViewById(R.id.iv_verify_word).performClick();
        // The texts come from the page captured before the tap, so a move to a new page does not
        // change which page is read.
        return Screens.texts(page);
    }

    @Test
    public void spellsTheGroupAndSortsTheSummaryByMistakes() throws Exception {
        WordLearnActivity learn = startLearning(learnTab(2));
        // Both words of the group are marked mastered to reach the summary and its spelling
        // button.
        for (int i = 0; i < 2; i++) {
            List<String> before = texts(learn);
            learn.findViewById(R.id.ll_master).performClick();
            nextQuestion(learn, before);
        }
        learn.findViewById(R.id.tv_start_write).performClick();
        assertTrue(learn.isFinishing());
        WordGroupWriteActivity write = next(learn, WordGroupWriteActivity.class);
        // Zero of two words spelled at the start.
        assertTrue(texts(write).contains("0/2"));

        write.findViewById(R.id.iv_close_write).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("确定放弃拼写检查？"));
        // The close button asks "确定放弃拼写检查？" first; dismissing the dialog keeps the screen open.
        ask.dismiss();

        write.findViewById(R.id.iv_word_tips).performClick();
        assertTrue(texts(write).contains("ˈæpəl"));
        // The phonetic shown by the tip is hidden again within 6 s.
        idle(6000);
        assertEquals(View.GONE, write.findViewById(R.id.tv_word_phonetic).getVisibility());

        // a wrong spelling turns red and shows the word on the page in view
        assertEquals(Arrays.asList("appel", "apple"), spell(write, "appel"));
        EditText field = page(write).findViewById(R.id.ed_write_word);
        assertEquals(ContextCompat.getColor(write, R.color.write_error), field.getCurrentTextColor());
        // After the check, the new letters replace the wrong ones, and no correction shows for a
        // right spelling.
        assertEquals(Arrays.asList("apple"), spell(write, "apple"));
        write.findViewById(R.id.iv_verify_word).performClick();

        assertEquals(Arrays.asList("banan", "banana"), spell(write, "banan"));
        assertEquals(Arrays.asList("banena", "banana"), spell(write, "banena"));
        // An all-capital spelling is not counted against banana: the summary shows two mistakes,
        // from "banan" and "banena".
        spell(write, "BANANA");
        write.findViewById(R.id.iv_verify_word).performClick();
        // the words not yet spelled cleanly come round again
        assertEquals(Arrays.asList("n. 苹果"), Screens.texts(page(write)));
        // "Apple" with a capital letter is accepted, since the next page is banana.
        spell(write, "Apple");
        write.findViewById(R.id.iv_verify_word).performClick();
        assertEquals(Arrays.asList("n. 香蕉"), Screens.texts(page(write)));
        spell(write, "banana");
        write.findViewById(R.id.iv_verify_word).performClick();

        idle(1000);
        List<String> summary = texts(write);
        // Banana has 2 mistakes and apple has 1, which decides the order checked next.
        assertTrue(summary.toString(), summary.containsAll(Arrays.asList("本组拼写完成", "banana", "拼错2次", "apple", "拼错1次")));
        assertTrue(summary.indexOf("banana") < summary.indexOf("apple"));
    }

    @Test
    public void aListWithAWordTwiceCountsItOnceAndAWordFixedOnItsOwnPageIsAskedAgain() throws Exception {
        startApp();
        loginFreshUser();
        CoreConfig.setAutoPronunciation(app, false);
        // Two items of book "b1" are fetched through ApiRequests with await. The first is then
        // appended again, giving three items with one word twice.
        List<WordItemResult> items = WordLearnFlow.<Messages.WORD_ITEM_RESULT>await(cb -> ApiRequests.getWordItems("b1", 0, 0, 2, cb)).data;
        items.add(items.get(0));
        WordGroupWriteActivity write = Robolectric.buildActivity(WordGroupWriteActivity.class,
                new Intent(app, WordGroupWriteActivity.class).putExtra("wordItemList", new ArrayList<>(items))).setup().get();
        // The repeated word still counts once: "0/2".
        assertTrue(texts(write).contains("0/2"));
        spell(write, "apple");
        // The counter moves as soon as the check succeeds, before verify is tapped again.
        assertTrue(texts(write).contains("1/2"));
        write.findViewById(R.id.iv_verify_word).performClick();
        // with auto pronunciation off the tip still shows the phonetic of the word in view
        write.findViewById(R.id.iv_word_tips).performClick();
        assertEquals("bəˈnænə", text(write, R.id.tv_word_phonetic));
        spell(write, "banana");
        write.findViewById(R.id.iv_verify_word).performClick();
        // banana (helped by the tip) is the last word not spelled cleanly: its own page starts again
        assertEquals(Arrays.asList("n. 香蕉"), Screens.texts(page(write)));
        spell(write, "banana");
        // Only the repeated spelling on banana's own page completes the counter.
        assertTrue(texts(write).contains("2/2"));
        write.findViewById(R.id.iv_verify_word).performClick();
        assertTrue(texts(write).contains("本组拼写完成"));
    }
}
