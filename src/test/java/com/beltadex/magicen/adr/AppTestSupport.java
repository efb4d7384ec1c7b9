package com.beltadex.magicen.adr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * Base of the app's tests. One replacement backend serves the whole JVM and api.base.url points at
 * it. Each test gets a new Application from Robolectric, but the app's static singletons live on in
 * the JVM: they are cleared before each test, as a new process would have them.
 */
public abstract class AppTestSupport {
    private static BackendServer server;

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

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
