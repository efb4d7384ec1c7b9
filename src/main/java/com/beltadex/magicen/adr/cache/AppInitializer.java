package com.beltadex.magicen.adr.cache;

import android.content.Context;

import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.util.EventTracker;
import com.facebook.drawee.backends.pipeline.Fresco;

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
        initialized = true;
        Context appContext = context.getApplicationContext();
        EventTracker.init(appContext);
        Fresco.initialize(appContext);
        ApiRequests.getAppConfig(new ResultCallback<Messages.APP_CONFIG_INFO>() {
            @Override
            public void onSuccess(Messages.APP_CONFIG_INFO result) {
                if (result.data != null) {
                    DataCache.getExistingInstance().setAppConfig(result.data);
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
}
