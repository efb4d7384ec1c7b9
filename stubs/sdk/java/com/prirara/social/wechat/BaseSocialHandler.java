// Stand-in for the missing parts of the prirara social module, which no registry serves: the base
// of one login or share run (WeChatHandler, QQHandler, EmptyShareHandler). It holds the content and
// scene, reports one result to the listener on the main thread, and then closes its ShareActivity
// host, if it has one.
package com.prirara.social.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.prirara.social.ShareActivity;
import com.prirara.social.ShareContent;
import com.prirara.social.SocialLoginListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseSocialHandler {
    private static final String TAG = "SocialHandler";
    private static OkHttpClient httpClient;

    protected final Activity activity;
    /**
     * Content null means a login run.
     */
    protected SharedState sharedState;
    protected int state;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SocialLoginListener listener;
    private boolean reported;

    public BaseSocialHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * What to share (null to log in) and where: scene 0 is a chat, anything else the timeline or
     * QZone.
     */
    public static final class SharedState {
        public final ShareContent content;
        public final int scene;

        public SharedState(ShareContent content, int scene) {
            this.content = content;
            this.scene = scene;
        }
    }

    public void setSharedState(ShareContent content, int scene) {
        sharedState = new SharedState(content, scene);
    }

    public void setResultListener(SocialLoginListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the login or share the shared state describes.
     */
    public final void perform() {
        if (sharedState == null) {
            sharedState = new SharedState(null, 0);
        }
        start();
    }

    protected abstract void start();

    protected abstract void share(ShareContent content);

    /**
     * An answer from the other app arriving through the host activity.
     */
    public void handleIntent(Intent intent) {
    }

    public void onResume() {
    }

    /**
     * A run closed before it answered counts as cancelled (-1002).
     */
    public void onDestroy() {
        if (!reported) {
            notifyResult(null, -1002);
        }
        listener = null;
    }

    /**
     * Only the first result of a run is reported.
     */
    protected void notifyResult(final Object data, final int code) {
        if (reported) {
            return;
        }
        reported = true;
        final SocialLoginListener l = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onResult(data, code);
                }
                if (activity instanceof ShareActivity && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    protected OkHttpClient getHttpClient() {
        synchronized (BaseSocialHandler.class) {
            if (httpClient == null) {
                httpClient = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .build();
            }
            return httpClient;
        }
    }

    /**
     * Null when the JSON does not parse.
     */
    protected <T> T parseJson(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (RuntimeException e) {
            Log.w(TAG, "bad json " + json);
            return null;
        }
    }

    /**
     * Downloads content.imagePath into content.thumb, then shares on the main thread; a failed
     * download reports -1001.
     */
    protected void loadImageAndShare(final ShareContent content) {
        Request request = new Request.Builder().url(content.imagePath).get().build();
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyResult(null, -1001);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body() != null ? response.body().bytes() : new byte[0];
                response.close();
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    notifyResult(null, -1001);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        content.thumb = bitmap;
                        share(content);
                    }
                });
            }
        });
    }

    protected static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Absolute expiry in ms from a lifetime in seconds.
     */
    public static long toExpireTime(long expiresInSeconds) {
        return System.currentTimeMillis() + expiresInSeconds * 1000;
    }
}
