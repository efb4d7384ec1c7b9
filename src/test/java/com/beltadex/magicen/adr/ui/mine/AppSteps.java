package com.beltadex.magicen.adr.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.AppTestSupport;
import com.beltadex.magicen.adr.cache.AppInitializer;
import com.beltadex.magicen.adr.cache.DataCache;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.yaoniu.movieen.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** What a user does in the running app: start it, tap, read, follow the screens it opens. */
public abstract class AppSteps extends AppTestSupport {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> main;

    /** What the program does at start, up to its main screen; the device plays any sound. */
    protected MainActivity openApp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        CoreConfig.setProtocolArgumented(app, true);
        AppInitializer.initialize(app);
        waitFor(() -> DataCache.getExistingInstance().getAppConfig() != null);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    protected Activity openMineTab() throws Exception {
        tap(openApp(), R.id.nav_item_mine);
        return main.get();
    }

    /** Back on the main screen from the screen opened on top of it. */
    protected void backToMain() {
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Row i of a list, scrolled into view as a user would. */
    protected static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    protected static String rowText(RecyclerView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    /** The screen the app started last, built as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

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

    /** A new QQ user logged in, as UserLoginActivity leaves the session. */
    protected static UserInfo loginFreshUser() throws Exception {
        String openId = UUID.randomUUID().toString();
        Messages.USER_INFO reply = await(cb -> ApiRequests.loginWithThirdParty("01", openId, "小明", null, cb));
        UserSession.setUser(reply.data);
        return reply.data;
    }
}
