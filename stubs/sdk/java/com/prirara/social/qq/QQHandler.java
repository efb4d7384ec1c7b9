// Stand-in for the QQ SDK, which this app does not carry and no registry serves: signing in answers
// with an identity made on this device (an openid kept in SharedPreferences, nickname
// "QQ用户" + its last four characters); sharing answers as the SDK does when QQ is not installed.
package com.prirara.social.qq;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.prirara.social.ShareContent;
import com.prirara.social.bean.SLoginInfo;
import com.prirara.social.wechat.BaseSocialHandler;

import java.util.Locale;
import java.util.UUID;

public final class QQHandler extends BaseSocialHandler {
    private static final String PREFS = "social_qq_stub";
    private static final String KEY_OPENID = "openid";
    /** A QQ token lives 90 days. */
    private static final long TOKEN_LIFETIME_SECONDS = 90L * 24 * 3600;

    public QQHandler(Activity activity) {
        super(activity);
    }

    @Override
    protected void start() {
        if (sharedState.content == null) {
            login();
        } else {
            share(sharedState.content);
        }
    }

    private void login() {
        SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String openId = sp.getString(KEY_OPENID, null);
        if (openId == null) {
            openId = newHex();
            sp.edit().putString(KEY_OPENID, openId).apply();
        }
        SLoginInfo info = new SLoginInfo();
        info.openid = openId;
        info.access_token = newHex();
        info.expires_in = toExpireTime(TOKEN_LIFETIME_SECONDS);
        info.nickname = "QQ用户" + openId.substring(openId.length() - 4);
        notifyResult(info, 0);
    }

    @Override
    protected void share(ShareContent content) {
        Toast.makeText(activity, "未安装QQ，无法分享", Toast.LENGTH_SHORT).show();
        notifyResult("未安装QQ", -1001);
    }

    private static String newHex() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
    }
}
