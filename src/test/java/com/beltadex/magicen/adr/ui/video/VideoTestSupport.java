package com.beltadex.magicen.adr.ui.video;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.AppTestSupport;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.hello.video.player.VideoView;
import com.yaoniu.movieen.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * What the player tests share: the device's part (the length of the media the app plays, a Wi-Fi
 * network), the main screen after the start, and the taps a user makes.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class VideoTestSupport extends AppTestSupport {

    @Before
    public void deviceParts() {
        playsAnyMedia(15000);
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** What the app does once the user has agreed at the first start, then, after the splash, the main screen. */
    static MainActivity openMain() throws Exception {
        startApp();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Scrolls the home feed to a program's card, taps it and gives the screen it opens. */
    static Intent tapOnHome(MainActivity main, String title) throws Exception {
        View root = main.getWindow().getDecorView();
        waitFor(() -> {
            if (find(root, title) == null) {
                scrollLists(root);
            }
            return find(root, title) != null;
        });

        tap(root, title);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Down a screen's lists a little, back to their tops at their ends. */
    private static void scrollLists(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            if (view.canScrollVertically(1)) {
                view.scrollBy(0, 300);
            } else {
                ((RecyclerView) view).scrollToPosition(0);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(10);
    }

    /** The player the screen shows, once the program has come and its subtitles are listed. */
    static VideoView playerOf(VideoEnglishActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rv_subtitles);
        ViewGroup container = activity.findViewById(R.id.video_play_container);
        waitFor(() -> list.getChildCount() > 0 && container.getChildCount() > 0
                && ((VideoView) container.getChildAt(0)).isPlaying());
        return (VideoView) container.getChildAt(0);
    }

    static int selectedRow(VideoEnglishActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_subtitles);
        idle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).isSelected()) {
                return list.getChildAdapterPosition(list.getChildAt(i));
            }
        }
        return -1;
    }
}
