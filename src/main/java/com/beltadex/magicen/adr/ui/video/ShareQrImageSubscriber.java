package com.beltadex.magicen.adr.ui.video;

import android.graphics.Bitmap;

import com.prirara.social.AppConfig;
import com.prirara.social.ShareContent;

import d.a.h.e.b_2;

/**
 * Finishes sharing once the QR image bitmap arrives.
 */
class ShareQrImageSubscriber extends b_2 {
    final ShareInfoCallback callback;
    ShareQrImageSubscriber(ShareInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void e(d.a.d.c_2<d.a.c.h.a_2<d.a.h.h.c_2>> dataSource) {

    }

    @Override
    protected void a(Bitmap bitmap) {
        // The QR image is set before the capture so it appears in the shared bitmap; position
        // selects the target platform.
        callback.qrCodeView.setImageBitmap(bitmap);
        Bitmap shareBitmap = VideoDetailActivity.captureView(callback.activity, callback.shareView);
        AppConfig.share(callback.activity, callback.position, new ShareContent(null, null, null, shareBitmap), null);
    }
}
