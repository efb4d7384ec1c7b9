/*
 * Holds app start behind the user agreement, a network check and a permission request. It then
 * shows a splash ad when the cached config enables one, and finally opens MainActivity, carrying
 * any MessageInfo handed over from a push. Control runs from initViews to
 * checkAndRequestPermissions, loadSplashAd and navigateToMain. The ad callbacks, a five-second
 * timeout and the wasResumed flag decide when to leave. The finish override empties the shared
 * handler, so no posted navigation or timeout runs after the screen closes.
 */
package com.beltadex.magicen.adr.ui;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.beltadex.magicen.adr.MagicEnglishApplication;
import com.beltadex.magicen.adr.ad.AdFactory;
import com.beltadex.magicen.adr.ad.BaseAd;
import com.beltadex.magicen.adr.ad.splash.SplashCallback;
import com.beltadex.magicen.adr.cache.DataCache;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.MessageInfo;
import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.beltadex.magicen.adr.permission.PermissionCallback;
import com.beltadex.magicen.adr.permission.PermissionUtils;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.widgets.ArgumentDialog;
import com.beltadex.magicen.adr.widgets.MessageDialog;
import com.yaoniu.movieen.R;

public class SplashActivity extends BaseActivity {
    private ViewGroup advertContainer;
    /**
     * Shared by the ad timeout and navigateToMain. The first navigation runnable to run calls
     * finish, which empties this handler and so cancels any others still queued.
     */
    private Handler handler = new Handler();
    private TextView timerText;
    private ViewGroup enterContainer;

    /**
     * True while the screen is in the foreground. It is also set while paused when the ad closes,
     * so that onResume can complete the pending exit.
     */
    private boolean wasResumed = false;
    private MessageInfo messageInfo;


    private BaseAd splashAdView;


    /**
     * Network is checked before any permission request. Without a network, the dialog's button
     * finishes the activity and neither the ad nor the main screen is loaded.
     */
    private void checkAndRequestPermissions() {
        // 检测网络，如果无网络结束应用
        if (AppInfo.isNetworkUnavailable(this)) {
            MessageDialog messageDialog = new MessageDialog(this, "请检查手机网络是否正常");
            messageDialog.setPositiveButton(new MessageDialog.OnPositiveClickListener() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    finish();
                }
            });
            messageDialog.setTitleText("提示");
            messageDialog.show();
            return;
        }

        String[] permission = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Granting and denying both go on to the ad, so a refusal does not block startup.
        PermissionUtils.requestPermissions(this, permission, new PermissionCallback() {

            @Override
            public void onGranted() {
                loadSplashAd();
            }

            @Override
            public void onDenied() {
                loadSplashAd();
            }

        });
    }

    /**
     * Leaves only when the screen is visible. If the ad closes while paused, for example after a
     * click opened another page, only the flag is set, and the next onResume sees true and calls
     * back here. If the user returns before the close, onResume sets the flag and the later close
     * navigates at once.
     */
    private void onAdFinished() {
        if (wasResumed) {
            navigateToMain(false);
        } else {
            wasResumed = true;
        }
    }

    /**
     * With no cached config, no advert config, or a splash slot that is not open, the app goes to
     * main after a two-second delay and shows no ad.
     */
    private void loadSplashAd() {
        AppConfigInfo appConfigInfo = DataCache.getInstance().getAppConfig();
            if(appConfigInfo==null||appConfigInfo.getAdvertConfig()==null){
                navigateToMain(true);
                return;
            }
            AdvertItem splash = appConfigInfo.getAdvertConfig().getSplash();
            if (!splash.isOpen()) {
               navigateToMain(true);
                return;
            }
            splash.setAdPageType("splash");
            splashAdView = AdFactory.createSplashAd(this, advertContainer, enterContainer, splash, new SplashCallback() {
                @Override
                public void onCountdown(int secondsLeft) {
                    timerText.setText(String.valueOf(secondsLeft));
                }

                @Override
                public void onADClose() {
                    onAdFinished();
                }

                @Override
                public void onADExposure() {
                    // Each ad event is tracked together with the ad platform's name.
                    EventTracker.trackEvent(888003, "adName", splashAdView.platform.name());
                }

                @Override
                public void onADReceive() {
                    adReceived = true;
                    EventTracker.trackEvent(888002, "adName", splashAdView.platform.name());
                }

                @Override
                public void onAdClicked() {
                    EventTracker.trackEvent(888004, "adName", splashAdView.platform.name());
                }

                @Override
                public void onAdFailed(String error) {
                    // A failure counts as received, so the timeout does nothing and navigation
                    // starts at once.
                    adReceived = true;
                    navigateToMain(false);
                }
            });

            // If the factory returns null nothing loads, but the timeout below still navigates
            // because adReceived stays false.
            if (splashAdView != null) {
                EventTracker.trackEvent(888001, "adName", splashAdView.platform.name());
                splashAdView.load();
            }

            // Five seconds after loading starts, this leaves at once unless onADReceive or
            // onAdFailed has set adReceived. A received ad is left to its own close callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!adReceived) {
                        navigateToMain(false);
                    }
                }
            }, 5000);
    }

    /**
     * Set by the receive and failure callbacks and read by the five-second timeout in
     * loadSplashAd.
     */
    private boolean adReceived;

    @Override
    public void finish() {
        // Removing every callback keeps a pending timeout or delayed navigation from starting
        // MainActivity once this screen has closed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.finish();
    }

    @Override
    protected void initViews() {
        // Present when MessagePushActivity forwarded a push and null on a normal launch. It is
        // passed on to MainActivity only when present.
        messageInfo = (MessageInfo) getIntent().getSerializableExtra("messageInfo");
        setStatusBarLightMode(false);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        advertContainer = (ViewGroup) findViewById(R.id.advert_container);
        timerText = (TextView) findViewById(R.id.activity_splash_timer);
        enterContainer = (ViewGroup) findViewById(R.id.activity_splash_enter);
        boolean permissionAccepted = CoreConfig.isProtocolArgumented(this);
        // On a first run the agreement dialog comes first. Accepting initializes push and the
        // application, then asks for permissions; any other button finishes the activity.
        if (!permissionAccepted) {
            ArgumentDialog argumentDialog = ArgumentDialog.newInstance();
            argumentDialog.setResultListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        dialog.dismiss();
                        MagicEnglishApplication.initPush((Application) MagicEnglishApplication.getContext());
                        ((MagicEnglishApplication) getApplication()).startAgreed();
                        // 最后请求权限
                        checkAndRequestPermissions();
                    } else {
                        finish();
                    }

                }
            });
            argumentDialog.show(getSupportFragmentManager(), "ArgumentDialog");
        } else {
            checkAndRequestPermissions();
        }
    }

    @Override
    protected boolean isTransitionAnimEnabled() {
        return false;
    }

    @Override
    protected boolean isStatusBarPaddingEnabled() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only sets the flag. A later resume that finds it already true means the
        // ad closed while the screen was paused.
        if (wasResumed) {
            onAdFinished();
        }
        wasResumed = true;
    }

    @Override
    protected void loadData() {

    }

    private void navigateToMain(boolean delay) {
        // An ad callback after the screen has already gone on starts nothing more.
        if (isFinishing()) {
            return;
        }
        // The delay is 2000 ms when no ad was shown and 0 ms otherwise. The runnable finishes this
        // screen right after starting main.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);// 最终都跳到主页
                if (messageInfo != null) {
                    intent.putExtra("messageInfo", messageInfo);
                }
                startActivity(intent);
                finish();
            }
        }, delay ? 2000 : 0);
    }
    @Override
    protected int getLayoutId() {// 隐藏底部虚拟按键
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        //当前页面展示时隐藏底部导航栏
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        layoutParams.systemUiVisibility = uiOptions;
        window.setAttributes(layoutParams);
        return R.layout.activity_splash;
    }

}
