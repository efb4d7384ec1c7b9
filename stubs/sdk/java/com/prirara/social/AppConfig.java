// Stand-in for the missing parts of the prirara social module, which no registry serves: the
// entry points. WeChat runs through the tree's WeChatHandler and the real WeChat SDK, hosted by
// ShareActivity; QQ, whose SDK this app does not carry, runs through QQHandler (a sign-in made on
// this device; sharing answers that QQ is missing).
package com.prirara.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.prirara.social.qq.QQHandler;
import com.prirara.social.wechat.WeChatHandler;

public final class AppConfig {
    /** WeChat app id and secret (the secret is used for the token exchange). */
    public static String appId = "YOUR_WECHAT_APP_ID";
    public static String appSecret = "YOUR_WECHAT_APP_SECRET";

    /** login platforms */
    public static final int LOGIN_QQ = 0;
    public static final int LOGIN_WECHAT = 1;
    /** share platforms */
    public static final int SHARE_WECHAT = 0;
    public static final int SHARE_WECHAT_MOMENTS = 1;
    public static final int SHARE_QQ = 2;
    public static final int SHARE_QZONE = 4;

    /** The WeChat run ShareActivity picks up when it starts. */
    static Pending pending;

    private AppConfig() {
    }

    static final class Pending {
        final ShareContent content;
        final int scene;
        final SocialLoginListener listener;

        Pending(ShareContent content, int scene, SocialLoginListener listener) {
            this.content = content;
            this.scene = scene;
            this.listener = listener;
        }
    }

    /**
     * platform 0 QQ, 1 WeChat; the listener gets an SLoginInfo with code 0 on success.
     */
    public static void login(Activity activity, int platform, SocialLoginListener listener) {
        if (activity == null) {
            return;
        }
        if (platform == LOGIN_WECHAT) {
            runWeChat(activity, null, 0, listener);
        } else if (platform == LOGIN_QQ) {
            runQQ(activity, null, 0, listener);
        } else {
            answer(listener, "不支持的登录方式", -1001);
        }
    }

    /**
     * platform 0 WeChat chat, 1 WeChat moments, 2 QQ, 4 QZone. The listener may be null.
     */
    public static void share(Activity activity, int platform, ShareContent content, SocialLoginListener listener) {
        if (activity == null) {
            return;
        }
        if (content == null) {
            answer(listener, "没有分享内容", -1001);
            return;
        }
        switch (platform) {
            case SHARE_WECHAT:
            case SHARE_WECHAT_MOMENTS:
                runWeChat(activity, content, platform, listener);
                break;
            case SHARE_QQ:
            case SHARE_QZONE:
                runQQ(activity, content, platform == SHARE_QZONE ? 1 : 0, listener);
                break;
            default:
                answer(listener, "不支持的分享平台", -1001);
                break;
        }
    }

    static synchronized Pending takePending() {
        Pending p = pending;
        pending = null;
        return p;
    }

    private static void runWeChat(Activity activity, ShareContent content, int scene, SocialLoginListener listener) {
        if (!WeChatHandler.isWeChatInstalled(activity)) {
            Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
            answer(listener, "未安装微信", -1001);
            return;
        }
        synchronized (AppConfig.class) {
            pending = new Pending(content, scene, listener);
        }
        activity.startActivity(new Intent(activity, ShareActivity.class));
    }

    private static void runQQ(Activity activity, ShareContent content, int scene, SocialLoginListener listener) {
        QQHandler handler = new QQHandler(activity);
        handler.setSharedState(content, scene);
        handler.setResultListener(listener);
        handler.perform();
    }

    private static void answer(final SocialLoginListener listener, final Object data, final int code) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(data, code);
            }
        });
    }
}
