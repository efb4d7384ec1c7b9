/*
 * Receives the decoded code image for a share card and sets it on the card's code view. It renders
 * the card to a bitmap with VideoDetailActivity.captureView and shares that bitmap to the platform
 * stored in the callback. If the image fails to load, nothing is set and nothing is shared.
 */
package com.beltadex.magicen.adr.ui.video;

import android.graphics.Bitmap;

import com.prirara.social.AppConfig;
import com.prirara.social.ShareContent;

import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;

class ShareQrImageSubscriber extends BaseBitmapDataSubscriber {
    final ShareInfoCallback callback;
    ShareQrImageSubscriber(ShareInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {

    }

    @Override
    protected void onNewResultImpl(Bitmap bitmap) {
        // The QR image is set before the capture so it appears in the shared bitmap; platformType
        // selects the target platform.
        callback.qrCodeView.setImageBitmap(bitmap);
        Bitmap shareBitmap = VideoDetailActivity.captureView(callback.activity, callback.shareView);
        // The share content carries only the captured bitmap; its other three arguments and the
        // final argument are null.
        AppConfig.share(callback.activity, callback.platformType, new ShareContent(null, null, null, shareBitmap), null);
    }
}
