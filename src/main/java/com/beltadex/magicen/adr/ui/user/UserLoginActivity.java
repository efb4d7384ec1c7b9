/*
 * Provides a login screen with QQ and WeChat sign-in through a social login library, gated by an
 * agreement toggle. Each login button first logs a tracking event, then refuses with a toast
 * unless the toggle is selected. A social result carrying SLoginInfo goes to doLogin, which sends
 * the openid, nickname and avatar to the backend with a type code, "01" for QQ and "02" for
 * WeChat. A reply with user data is stored in UserSession and the screen closes. loginHandle holds
 * the pending backend request, so a newer attempt or destroying the screen disposes it.
 */
package com.beltadex.magicen.adr.ui.user;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.social.AppConfig;
import com.prirara.social.SocialLoginListener;
import com.prirara.social.bean.SLoginInfo;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.ui.WebEmbedActivity;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its selected flag is the only record of consent. It starts as whatever the layout sets, and
     * each tap flips it.
     */
    private ImageView agreementCheck;
    /**
     * Holds the backend login request that is in flight. It is null when nothing is pending.
     */
    private Disposable loginHandle;

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        findViewById(R.id.ll_QQ_login).setOnClickListener(this);
        findViewById(R.id.ll_wechat_login).setOnClickListener(this);
        agreementCheck = findViewById(R.id.iv_login_check);
        agreementCheck.setOnClickListener(this);

        // Builds the tips line as a plain prefix followed by two coloured, tappable titles joined
        // by a plain connector. Each title opens WebEmbedActivity with a title and a page address
        // as extras.
        TextView secondaryTips = findViewById(R.id.tv_login_tips);
        secondaryTips.setText("登录注册代表同意");
        SpannableString ss = new SpannableString("《用户服务协议》");
        // Both spans cover the whole title string. With EXCLUSIVE_EXCLUSIVE, text appended later
        // does not inherit the colour or the click.
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_common)), 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(UserLoginActivity.this, WebEmbedActivity.class)
                        .putExtra("webTitle", "用户服务协议")
                        .putExtra("targetUrl", "http://app.example/web/useragreement.html")
                );
            }
        }, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondaryTips.append(ss);
        secondaryTips.append(new SpannableString("和"));

        SpannableString ps = new SpannableString("《隐私政策》");
        ps.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_common)), 0, ps.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ps.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(UserLoginActivity.this, WebEmbedActivity.class)
                        .putExtra("webTitle", "隐私政策")
                        .putExtra("targetUrl", "http://app.example/web/privacy.html")
                );
            }
        }, 0, ps.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondaryTips.append(ps);
        // The transparent highlight hides the background that would otherwise flash when a span is
        // tapped.
        secondaryTips.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // neither title would open.
        secondaryTips.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_login;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.iv_login_check:
                agreementCheck.setSelected(!agreementCheck.isSelected());
                break;
            case R.id.ll_QQ_login:
                // The event is logged before the consent check, so refused attempts are counted
                // too.
                EventTracker.trackEvent(666067, "loginType", "01");
                if (!agreementCheck.isSelected()) {
                    ToastUtils.showToast(this, "你需要先同意下方的服务协议，再进行登录", Toast.LENGTH_SHORT);
                    return;
                }
                // The result code is ignored. A null result or any object that is not SLoginInfo
                // is dropped with no message.
                AppConfig.login(this, AppConfig.LOGIN_QQ, new SocialLoginListener() {
                    @Override
                    public void onResult(Object data, int code) {
                        if (data instanceof SLoginInfo) {
                            SLoginInfo loginInfo = (SLoginInfo) data;
                            doLogin("01", loginInfo);
                        }
                    }
                });
                break;
            case R.id.ll_wechat_login:
                EventTracker.trackEvent(666067, "loginType", "02");
                if (!agreementCheck.isSelected()) {
                    ToastUtils.showToast(this, "你需要先同意下方的服务协议，再进行登录", Toast.LENGTH_SHORT);
                    return;
                }
                AppConfig.login(this, AppConfig.LOGIN_WECHAT, new SocialLoginListener() {
                    @Override
                    public void onResult(Object data, int code) {
                        if (data instanceof SLoginInfo) {
                            SLoginInfo loginInfo = (SLoginInfo) data;
                            doLogin("02", loginInfo);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the pending login request as the screen is destroyed, then clears the handle.
        if (loginHandle != null) {
            loginHandle.dispose();
            loginHandle = null;
        }
    }

    /**
     * Exchanges a social login result for an app user. loginType is the code chosen by the button
     * that started it.
     */
    private void doLogin(String loginType, SLoginInfo loginInfo) {
        // Disposing the earlier request before starting a new one leaves only the latest attempt
        // able to reach the callbacks below.
        if (loginHandle != null) {
            loginHandle.dispose();
            loginHandle = null;
        }
        loginHandle = ApiRequests.loginWithThirdParty(loginType, loginInfo.openid,
                loginInfo.nickname, loginInfo.avatar, new ResultCallback<Messages.USER_INFO>() {
                    @Override
                    public void onSuccess(Messages.USER_INFO status) {
                        // A null reply or a reply without data counts as failure. The server's
                        // message is shown if it is non-empty, otherwise a generic failure text.
                        if (status == null || status.data == null) {
                            if (status != null && !TextUtils.isEmpty(status.message)) {
                                ToastUtils.showToast(UserLoginActivity.this, status.message, Toast.LENGTH_SHORT);
                            } else {
                                ToastUtils.showToast(UserLoginActivity.this, "登录失败", Toast.LENGTH_SHORT);
                            }
                            return;
                        }
                        // The user is stored before the screen finishes, so whatever screen comes
                        // back into view already sees the logged-in session.
                        UserSession.setUser(status.data);
                        ToastUtils.showToast(UserLoginActivity.this, "登录成功", Toast.LENGTH_SHORT);
                        finish();
                    }

                    @Override
                    public void onError(ErrorType errorType) {
                        // The error type is not inspected. Every failure shows the same text and
                        // the screen stays open for another try.
                        ToastUtils.showToast(UserLoginActivity.this, "登录失败", Toast.LENGTH_SHORT);
                    }
                });
    }
}
