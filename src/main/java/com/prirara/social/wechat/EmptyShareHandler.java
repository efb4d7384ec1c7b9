/*
 * Social handler whose start and share do nothing, so using it performs no login or sharing and
 * reports no result of its own.
 */
package com.prirara.social.wechat;

import android.app.Activity;

import com.prirara.social.ShareContent;

public final class EmptyShareHandler extends BaseSocialHandler {

    public EmptyShareHandler(Activity activity) {
        super(activity);
    }

    @Override
    protected void start() {

    }

    @Override
    protected void share(ShareContent content) {

    }
}
