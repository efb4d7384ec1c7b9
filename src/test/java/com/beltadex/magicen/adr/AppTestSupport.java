package com.beltadex.magicen.adr;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.cache.ChannelCache;
import com.beltadex.magicen.adr.cache.DataCache;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.BackendServer;

/**
 * Base of the app's tests. One replacement backend serves the whole JVM and api.base.url points at
 * it. Each test gets a new Application from Robolectric, but the app's static singletons live on in
 * the JVM: they are cleared before each test, as a new process would have them. Also the steps the
 * tests share: the app's start, the device's parts, and what a user does and reads.
 */
public abstract class AppTestSupport {
    private static BackendServer server;

    protected final Application app = RuntimeEnvironment.getApplication();
    /** What the app gave the player. */
    protected final List<DataSource> played = new ArrayList<>();

    private static final String[][] STATICS = {
            {"com.beltadex.magicen.adr.network.RetrofitClient", "instance"},
            {"com.beltadex.magicen.adr.network.ApiRequests", "apiService"},
            {"com.beltadex.magicen.adr.cache.DataCache", "instance"},
            {"com.beltadex.magicen.adr.cache.ChannelCache", "channels"},
            {"com.beltadex.magicen.adr.cache.AppInitializer", "initialized"},
            {"com.beltadex.magicen.adr.util.EventTracker", "instance"},
            {"com.beltadex.magicen.adr.util.AudioPlayer", "instance"},
            {"com.beltadex.magicen.adr.util.NetworkUtils", "receiver"},
            {"com.beltadex.magicen.adr.util.NetworkUtils", "listeners"},
            {"com.beltadex.magicen.adr.util.ActivityStack", "stack"},
            {"com.beltadex.magicen.adr.util.ActivityStack", "instance"},
            {"com.beltadex.magicen.adr.history.HistoryDao", "instance"},
            {"com.beltadex.magicen.adr.history.HistoryManager", "instance"},
            {"com.beltadex.magicen.adr.downloader.database.DownloadRepository", "instance"},
            {"com.beltadex.magicen.adr.downloader.database.DownloadDatabaseHelper", "instance"},
            {"com.beltadex.magicen.adr.downloader.DownloadManager", "instance"},
            {"com.beltadex.magicen.adr.adapter.config.TtSdkHolder", "initialized"},
            {"com.beltadex.magicen.adr.widgets.floatingview.FloatingViewManager", "instance"},
            {"com.beltadex.magicen.adr.cache.VideoPlayerHolder", "instance"},
            {"com.umeng.message.PushAgent", "instance"},
            {"com.beltadex.magicen.adr.ad.helper.AdClickHelper", "clickCount"},
            {"com.beltadex.magicen.adr.MagicEnglishApplication", "startedActivityCount"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
    };

    protected static synchronized BackendServer server() throws IOException {
        if (server == null) {
            server = BackendServer.start(0);
        }
        return server;
    }

    @Before
    public void pointAppAtReplacementServer() throws Exception {
        System.setProperty("api.base.url", server().getBaseUrl());
        resetStatics();
    }

    /** Clears the app's singletons so that the next use builds them again. */
    protected static void resetStatics() throws Exception {
        for (String[] entry : STATICS) {
            Field field;
            try {
                field = Class.forName(entry[0]).getDeclaredField(entry[1]);
            } catch (ClassNotFoundException e) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Collection && Modifier.isFinal(field.getModifiers())) {
                ((Collection<?>) value).clear();
            } else if (field.getType() == int.class) {
                field.setInt(null, 0);
            } else if (field.getType() == boolean.class) {
                field.setBoolean(null, false);
            } else {
                field.set(null, null);
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds (room for a busy machine). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * What the app does at a start once the user has agreed: the consent flag, then what
     * MagicEnglishApplication runs on it (activity stack, initialiser, download restart); waits for
     * the server's config and module list.
     */
    protected static void startApp() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        CoreConfig.setProtocolArgumented(app, true);
        ((MagicEnglishApplication) app).startAgreed();
        waitFor(() -> DataCache.getInstance().getAppConfig() != null && !ChannelCache.getChannels().isEmpty());
    }

    /**
     * Lets the main looper's clock run in step with real time, as a device's clock runs, until the
     * activity has started the next screen (thirty seconds at most); gives that screen's intent.
     */
    protected static Intent startedInRealTime(Activity from, Class<? extends Activity> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (shadowOf(from).peekNextStartedActivity() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(20);
            Thread.sleep(20);
        }
        return started(from, type);
    }

    /** The intent of the screen the activity started last, which is to be of the given type. */
    protected static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen the activity started last, built as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The reply to one of the app's requests, which is to succeed. */
    protected static <T> T await(Consumer<ResultCallback<T>> request) {
        AtomicReference<T> result = new AtomicReference<>();
        request.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onError(ErrorType errorType) {
                throw new AssertionError(errorType);
            }
        });
        try {
            waitFor(() -> result.get() != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return result.get();
    }

    /** A new user of the replacement server, logged in as the login screen leaves the session. */
    protected static UserInfo loginFreshUser() {
        Messages.USER_INFO reply = await(cb -> ApiRequests.loginWithThirdParty("01", UUID.randomUUID().toString(), "小明", null, cb));
        UserSession.setUser(reply.data);
        return reply.data;
    }

    /** The device's part: the player plays any source the app gives it, each as long as given. */
    protected void playsAnyMedia(int durationMs) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        });
    }

    /** The device's network: connected, of a ConnectivityManager type, or none for -1. */
    protected static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a switch, as a finger gives it: pressed, then clicked (a change made by code alone is ignored). */
    protected static void press(View view) {
        view.setPressed(true);
        tap(view);
        view.setPressed(false);
    }

    /** Taps what shows the text, as a finger would: the nearest view that takes the click. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " in " + Screens.texts(root), view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** The shown text view with this text, or null. */
    protected static TextView find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
