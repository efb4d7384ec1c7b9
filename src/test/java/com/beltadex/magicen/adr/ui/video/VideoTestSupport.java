package com.beltadex.magicen.adr.ui.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.AppTestSupport;
import com.beltadex.magicen.adr.cache.AppInitializer;
import com.beltadex.magicen.adr.cache.ChannelCache;
import com.beltadex.magicen.adr.cache.DataCache;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.hello.video.player.VideoView;
import com.yaoniu.movieen.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * What the player tests share: the device's part (the length of the media the app plays, a Wi-Fi
 * network), the app started as at launch, and the taps a user makes.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class VideoTestSupport extends AppTestSupport {

    @Before
    public void deviceParts() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        network(ConnectivityManager.TYPE_WIFI);
    }

    static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** What the app does once the user has agreed at the first start, then, after the splash, the main screen. */
    static MainActivity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CoreConfig.setProtocolArgumented(app, true);
        AppInitializer.initialize(app);
        await(() -> DataCache.getExistingInstance().getAppConfig() != null && !ChannelCache.getChannels().isEmpty());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Scrolls the home feed to a program's card, taps it and gives the screen it opens. */
    static Intent tapOnHome(MainActivity main, String title) throws Exception {
        View root = main.getWindow().getDecorView();
        await(() -> {
            if (findText(root, title) == null) {
                scrollLists(root);
            }
            return findText(root, title) != null;
        });

        tapText(root, title);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the row or card that shows a text. */
    static void tapText(View root, String text) {
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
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

    /** waitFor with room for a busy machine: up to thirty seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 1; ; i++) {
            try {
                waitFor(condition);
                return;
            } catch (AssertionError e) {
                if (i == 3) {
                    throw e;
                }
            }
        }
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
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
        await(() -> list.getChildCount() > 0 && container.getChildCount() > 0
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

    /** A new user of the replacement server, logged in as the login screen would. */
    static void login() throws Exception {
        AtomicReference<Messages.USER_INFO> user = new AtomicReference<>();
        ApiRequests.loginWithThirdParty("01", UUID.randomUUID().toString(), "小明", null, new ResultCallback<Messages.USER_INFO>() {
            @Override
            public void onSuccess(Messages.USER_INFO result) {
                user.set(result);
            }

            @Override
            public void onError(ErrorType type) {
            }
        });
        await(() -> user.get() != null);
        UserSession.setUser(user.get().data);
    }
}
