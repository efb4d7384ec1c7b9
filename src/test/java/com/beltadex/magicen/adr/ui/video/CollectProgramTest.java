/*
 * Logs in, opens a home-screen program in the player and toggles its collect button, checking
 * after each change the button's selected state, the toast and the server's collection list. The
 * second test opens both the detail and the player for a program ID the server cannot load, and
 * checks that collect stays unselected and starts nothing. awaitCollection polls the collection
 * API until its size matches.
 */
package com.beltadex.magicen.adr.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.beltadex.magicen.adr.Screens;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The program is collected and uncollected from the player; the button shows the state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectProgramTest extends VideoTestSupport {

    @Test
    public void collectingShowsOnTheButtonAndInTheCollection() throws Exception {
        loginFreshUser();
        MainActivity main = openMain();
        // tapOnHome gives the intent the home screen starts for the tapped title, so building from
        // it opens the player as the app would.
        ActivityController<VideoEnglishActivity> screen = Robolectric.buildActivity(VideoEnglishActivity.class,
                tapOnHome(main, "介绍我的家人")).setup();
        VideoEnglishActivity first = screen.get();
        playerOf(first);
        View collect = first.findViewById(R.id.iv_collect);
        assertFalse(collect.isSelected());
        collect.performClick();
        assertTrue(collect.isSelected());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The collect request answers later, so the list is polled until it holds the one program.
        awaitCollection(1);
        first.findViewById(R.id.img_title_back).performClick();
        // The first screen is fully destroyed before the program is opened again, so the selected
        // state of the second screen cannot come from this instance.
        screen.pause().stop().destroy();

        // opened again, the program comes collected from the server
        VideoEnglishActivity again = Robolectric.buildActivity(VideoEnglishActivity.class,
                tapOnHome(main, "介绍我的家人")).setup().get();
        playerOf(again);
        View button = again.findViewById(R.id.iv_collect);
        assertTrue(button.isSelected());
        button.performClick();
        assertFalse(button.isSelected());
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        awaitCollection(0);
    }

    @Test
    public void collectTappedWhileTheProgramHasNotComeDoesNothing() throws Exception {
        startApp();
        for (Class<? extends Activity> type : Arrays.asList(VideoDetailActivity.class, VideoEnglishActivity.class)) {
            // The screen is opened only until it shows its load-failed text, so the click below
            // lands while no program is set.
            Activity screen = Robolectric.buildActivity(type, new Intent(app, type).putExtra("programId", "gone")).setup().get();
            waitFor(() -> Screens.texts(screen.getWindow().getDecorView()).contains("加载失败，点击重试"));
            screen.findViewById(R.id.iv_collect).performClick();
            assertFalse(screen.findViewById(R.id.iv_collect).isSelected());
            // Null means the click on collect started no other screen.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    private static void awaitCollection(int size) throws Exception {
        // Each poll fetches the first page of at most 10 collected programs and compares its count
        // with size, and waitFor repeats until they match.
        waitFor(() -> CollectProgramTest.<Messages.PROG_LST_RESULT>await(cb -> ApiRequests.getCollectList(0, 10, cb)).data.size() == size);
    }
}
