/*
 * Drives the watch-history screen end to end under Robolectric. The test stores twelve history
 * items through HistoryManager, opens the learn tab and follows its "more" link to
 * HistoryActivity. It then checks paging, row text, row clicks, edit mode and the bulk delete. The
 * history store is the only shared state: the test fills it before the screen opens and queries it
 * again after the delete.
 */
package com.beltadex.magicen.adr.ui.learn;

import static com.beltadex.magicen.adr.ui.learn.LearnTabTest.openLearnTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.AppTestSupport;
import com.beltadex.magicen.adr.history.HistoryManager;
import com.beltadex.magicen.adr.model.HistoryItem;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Watch history from the learn tab: pages of 10 newest first, edit mode, select all, delete. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestSupport {

    @Test
    public void pagedNewestFirstThenEditSelectAllAndDelete() throws Exception {
        startApp();
        // What VideoEnglishActivity.saveHistory stores when a program's screen closes.
        for (int i = 1; i <= 12; i++) {
            HistoryManager.getInstance(app).save(new HistoryItem("p" + (100 + i), 1, "节目" + i, null, 1, 0, 15000, 15000));
            // The 2 ms pause gives each save a distinct time, so newest-first order is fixed and
            // item 12, saved last, must head the list.
            Thread.sleep(2);
        }
        MainActivity main = openLearnTab();
        main.findViewById(R.id.rl_record_more).performClick();
        HistoryActivity history = next(main, HistoryActivity.class);
        RecyclerView rows = ((PtrRecyclerView) history.findViewById(R.id.history_list)).getRefreshableView();
        // Only the first page of 10 is loaded at first. The 10000 px scroll below reaches the
        // list's end and loads the remaining 2, making 12.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals("节目12", ((TextView) rows.getChildAt(0).findViewById(R.id.history_name)).getText().toString());
        // Item 12 was saved at position 15000 of a 15000 duration, so it counts as fully watched.
        assertEquals("已看完", ((TextView) rows.getChildAt(0).findViewById(R.id.history_progress)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals("p112", shadowOf(history).getNextStartedActivity().getStringExtra("programId"));
        rows.scrollBy(0, 10000);
        idle(300);
        assertEquals(12, rows.getAdapter().getItemCount());

        history.findViewById(R.id.tv_edit).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_options).getVisibility());
        history.findViewById(R.id.history_delete).performClick();
        // Deleting with nothing selected only shows this toast. After select-all, the delete
        // button carries the selected count, 12 here.
        assertEquals("请选择要删除的记录", ShadowToast.getTextOfLatestToast());
        history.findViewById(R.id.history_all_check).performClick();
        assertEquals("删除(12)", ((TextView) history.findViewById(R.id.history_delete)).getText().toString());
        history.findViewById(R.id.history_delete).performClick();

        assertEquals(View.VISIBLE, history.findViewById(R.id.history_empty).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.history_options).getVisibility());
        // The store is read directly rather than the screen, so the delete is checked against what
        // was persisted.
        List<HistoryItem> left = HistoryManager.getInstance(app).queryPage(-1, 10);
        assertTrue(left.isEmpty());
    }
}
