// Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves. No network:
// register answers with a device token made on this device and kept in SharedPreferences, and a
// delivered message goes to the click handler the app set, as a tap on its notification would.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static final String TAG = "UmengPush";
    /**
     * Intent extra that carries a message as JSON (read by UmengNotifyClickActivity and the
     * vendor receivers).
     */
    public static final String EXTRA_BODY = "body";

    private static final String PREFS = "umeng_push_stub";
    private static final String KEY_TOKEN = "device_token";

    private static PushAgent instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /**
     * Answers on the main thread with this device's token. The first call makes it (44 hex
     * characters, the length of a real token); later calls and later runs give the same one.
     */
    public void register(final IUmengRegisterCallback callback) {
        final String token = getOrMakeToken();
        Log.i(TAG, "device token " + token);
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(token);
                }
            });
        }
    }

    /**
     * The real SDK counts the launch here for its statistics; there is nothing to count offline.
     */
    public void onAppStart() {
        Log.d(TAG, "onAppStart");
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.clickHandler = handler;
    }

    /**
     * A message reaches the click handler on the main thread, as the tap on its notification
     * would; without a handler set, the default one opens the app.
     */
    public void deliverMessage(final UMessage msg) {
        if (msg == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UmengNotificationClickHandler handler = clickHandler != null
                        ? clickHandler : new UmengNotificationClickHandler();
                handler.handleMessage(context, msg);
            }
        });
    }

    /**
     * Same as deliverMessage, from the JSON a channel carries in the extra "body". Unreadable JSON
     * is dropped.
     */
    public void deliverMessage(String json) {
        UMessage msg = parseMessage(json);
        if (msg != null) {
            deliverMessage(msg);
        }
    }

    static UMessage parseMessage(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UMessage.class);
        } catch (RuntimeException e) {
            Log.w(TAG, "unreadable message " + json);
            return null;
        }
    }

    private synchronized String getOrMakeToken() {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_TOKEN, null);
        if (token == null) {
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString())
                    .replace("-", "").substring(0, 44);
            sp.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
