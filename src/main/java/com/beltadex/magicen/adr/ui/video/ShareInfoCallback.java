/*
 * Takes the share-info reply and fetches the decoded code image it points to through the Fresco
 * pipeline. It then hands the bitmap to ShareQrImageSubscriber, which fills the card, captures it
 * and shares it. The fields hold the activity, the card's code view, the whole card and the chosen
 * platform for that subscriber to read. A null reply, null data or a request error only shows a
 * short toast, and no share happens.
 */
package com.beltadex.magicen.adr.ui.video;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.util.ToastUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Receives share info and starts loading its code image; the share itself runs in
 * ShareQrImageSubscriber. platformType carries the platform chosen in the dialog.
 */
class ShareInfoCallback implements ResultCallback<Messages.SHARE_INFO_DATA> {
    final VideoDetailActivity activity;
    final SimpleDraweeView qrCodeView;
    final View shareView;
    final int platformType;

    ShareInfoCallback(VideoDetailActivity activity, SimpleDraweeView qrCodeView, View shareView, int platformType) {
        this.activity = activity;
        this.qrCodeView = qrCodeView;
        this.shareView = shareView;
        this.platformType = platformType;
    }

    @Override
    public void onSuccess(Messages.SHARE_INFO_DATA result) {
        if (result == null || result.data == null) {
            ToastUtils.showToast(activity, "数据获取失败", Toast.LENGTH_SHORT);
        } else {
            // The code URL of result.data is the image put on the card.
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(result.data.getCodeUrl()));
            // Progressive rendering is off, so the subscriber gets the finished decode rather than
            // partial scans that would each trigger a capture and share.
            requestBuilder.setProgressiveRenderingEnabled(false);
            ImageRequest request = requestBuilder.build();
            // Results are delivered on the UI thread, so the subscriber can set the image and draw
            // views directly. This callback is passed as the request's caller context.
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, this).subscribe(new ShareQrImageSubscriber(this), UiThreadImmediateExecutorService.getInstance());
        }
    }

    @Override
    public void onError(ErrorType type) {
        ToastUtils.showToast(activity, "数据获取失败", Toast.LENGTH_SHORT);
    }
}
