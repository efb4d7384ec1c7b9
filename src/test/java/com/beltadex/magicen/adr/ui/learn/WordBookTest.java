package com.beltadex.magicen.adr.ui.learn;

import static com.beltadex.magicen.adr.ui.learn.LearnTabTest.login;
import static com.beltadex.magicen.adr.ui.learn.LearnTabTest.next;
import static com.beltadex.magicen.adr.ui.learn.LearnTabTest.openLearnTab;
import static com.beltadex.magicen.adr.ui.learn.LearnTabTest.startApp;
import static com.beltadex.magicen.adr.ui.learn.LearnTabTest.texts;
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
import com.sun.net.httpserver.HttpServer;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** J24: choosing a word book from the learn tab, on to its plan and back; and the cached labels. */
@RunWith(RobolectricTestRunner.class)
public class WordBookTest extends AppTestSupport {

    /** Drags the seek bar's thumb to a value, as a finger would (the bar spans 5 to 200). */
    static void drag(RangeSeekBar bar, int value) {
        float edge = 12 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + edge;
        float right = bar.getWidth() - bar.getPaddingRight() - edge;
        float x = left + (right - left) * (value - 5) / 195f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 40, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 40, 0));
    }

    @Test
    public void pickABookSetWordsPerDayAndSeeItOnTheLearnTab() throws Exception {
        startApp();
        login();
        MainActivity main = openLearnTab();
        waitFor(() -> texts(main).contains("添加词书"));
        main.findViewById(R.id.tv_start_learn_word).performClick();

        WordBookActivity books = next(main, WordBookActivity.class);
        waitFor(() -> texts(books).contains("初中必备词汇"));
        List<String> shown = texts(books);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("基础", "考试", "全部", "小学", "初中", "小学核心词汇")));

        ViewGroup tags = books.findViewById(R.id.single_flow_layout);
        tags.getChildAt(2).performClick();
        waitFor(() -> !texts(books).contains("小学核心词汇"));
        assertTrue(texts(books).contains("初中必备词汇"));
        RecyclerView grid = books.findViewById(R.id.word_feed_list);
        grid.getChildAt(0).performClick();

        LearnPlanActivity plan = next(books, LearnPlanActivity.class);
        assertEquals("b2", plan.getIntent().getStringExtra("bookId"));
        waitFor(() -> texts(plan).contains("初中必备词汇"));
        assertTrue(texts(plan).contains("保存修改"));
        assertEquals("2", ((TextView) plan.findViewById(R.id.tv_word_finish_day)).getText().toString());
        drag(plan.findViewById(R.id.sb_word_per_day), 10);
        assertEquals("4", ((TextView) plan.findViewById(R.id.tv_word_finish_day)).getText().toString());
        plan.findViewById(R.id.tv_book_revise).performClick();
        waitFor(plan::isFinishing);
        assertTrue(books.isFinishing());

        MainActivity again = openLearnTab();
        waitFor(() -> texts(again).contains("初中必备词汇"));
        List<String> card = texts(again);
        assertTrue(card.toString(), card.contains("0/40词") && card.contains("10") && card.contains("开始学习"));
        assertFalse(card.contains("添加词书"));
    }

    @Test
    public void bookLabelsAreAnsweredFromTheCacheForAnHour() throws Exception {
        AtomicInteger labelHits = new AtomicInteger();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String body = "{\"code\":0,\"data\":[]}";
            if (exchange.getRequestURI().getPath().endsWith("api/book/label/1")) {
                labelHits.incrementAndGet();
                body = "{\"code\":0,\"data\":[{\"id\":\"c9\",\"name\":\"缓存分类\",\"children\":[{\"id\":\"\",\"name\":\"全部\"}]}]}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        try {
            System.setProperty("api.base.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
            for (int run = 0; run < 2; run++) {
                // The second run is a new process: a new client and memory cache, the same disk.
                resetStatics();
                WordBookActivity books = Robolectric.buildActivity(WordBookActivity.class).setup().get();
                waitFor(() -> texts(books).contains("缓存分类"));
            }
            assertEquals(1, labelHits.get());
        } finally {
            http.stop(0);
        }
    }
}
