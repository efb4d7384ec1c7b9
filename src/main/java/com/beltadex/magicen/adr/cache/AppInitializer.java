/*
 * Runs the setup that follows consent, at most once per process: analytics, Fresco, the ad SDKs,
 * then two network requests. The ad SDKs are first set up from any config DataCache read from
 * disk, and again from the freshly fetched config, which is also saved for the next launch. The
 * module list goes into ChannelCache. Errors from either request are ignored, which leaves the
 * stored values in place.
 */
package com.beltadex.magicen.adr.cache;

import android.content.Context;

import com.beltadex.magicen.adr.adapter.config.TtSdkHolder;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.advert.AdvertConfig;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.util.EventTracker;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.qq.e.comm.managers.GDTAdSdk;

/**
 * 同意协议后的初始化：统计、图片加载、广告 SDK，以及应用配置和首页频道；只做一次
 */
public final class AppInitializer {
    private static boolean initialized;

    private AppInitializer() {
    }

    public static synchronized void initialize(Context context) {
        if (initialized) {
            return;
        }
        // Set before any work, so a second call returns at once even if a step below throws.
        initialized = true;
        // The async callbacks hold the application context rather than the caller's context.
        final Context appContext = context.getApplicationContext();
        EventTracker.init(appContext);
        Fresco.initialize(appContext);
        initAdSdks(appContext, DataCache.getInstance().getAppConfig());
        ApiRequests.getAppConfig(new ResultCallback<Messages.APP_CONFIG_INFO>() {
            @Override
            public void onSuccess(Messages.APP_CONFIG_INFO result) {
                if (result.data != null) {
                    DataCache.getInstance().setAppConfig(result.data);
                    // The SDK init calls can run twice in one launch: once with the stored config
                    // and once here.
                    initAdSdks(appContext, result.data);
                }
            }

            @Override
            public void onError(ErrorType errorType) {
            }
        });
        ApiRequests.getModuleList(new ResultCallback<Messages.MODULE_LST_RESULT>() {
            @Override
            public void onSuccess(Messages.MODULE_LST_RESULT result) {
                if (result.data != null) {
                    ChannelCache.setChannels(result.data);
                }
            }

            @Override
            public void onError(ErrorType errorType) {
            }
        });
    }

    /**
     * 广告 SDK 用应用配置里的 app id 初始化；配置来自上次启动保存的或本次取到的
     */
    private static void initAdSdks(Context context, AppConfigInfo config) {
        // If there is no config, or it has no advert section, no ad SDK is initialized.
        AdvertConfig advertConfig = config == null ? null : config.getAdvertConfig();
        if (advertConfig == null) {
            return;
        }
        TtSdkHolder.init(context, advertConfig.getTtAppId());
        GDTAdSdk.init(context, advertConfig.getGdtAppId());
        // The app name given to the Kuaishou SDK comes from the manifest label resource.
        KsAdSDK.init(context, new SdkConfig.Builder().appId(advertConfig.getKsAppId())
                .appName(context.getString(context.getApplicationInfo().labelRes)).build());
    }
}
