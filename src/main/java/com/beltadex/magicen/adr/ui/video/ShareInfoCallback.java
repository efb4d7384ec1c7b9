package com.beltadex.magicen.adr.ui.video;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.ShareInfo;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.util.ToastUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Receives share info and starts loading its code image; the share itself runs in
 * ShareQrImageSubscriber. position carries the platform index chosen in the dialog.
 */
class ShareInfoCallback implements ResultCallback<Messages.SHARE_INFO_DATA> {
    final VideoDetailActivity activity;
    final SimpleDraweeView qrCodeView;
    final View shareView;
    final int position;

    ShareInfoCallback(VideoDetailActivity activity, SimpleDraweeView qrCodeView, View shareView, int position) {
        this.activity = activity;
        this.qrCodeView = qrCodeView;
        this.shareView = shareView;
        this.position = position;
    }

    @Override
    public void onSuccess(Messages.SHARE_INFO_DATA result) {
        // A missing result and an error end the same way: a toast and no share.
        if (result == null || result.data == null) {
            ToastUtils.showToast(activity, "数据获取失败", Toast.LENGTH_SHORT);
        } else {
            // result.data is cast to ShareInfo; its code URL is the image put on the card.
            ImageRequestBuilder b1Builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(((ShareInfo) result.data).getCodeUrl()));
            b1Builder.setProgressiveRenderingEnabled(false);
            ImageRequest request = b1Builder.build();
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, this).subscribe(new ShareQrImageSubscriber(this), UiThreadImmediateExecutorService.getInstance());
        }
    }

    @Override
    public void onError(ErrorType type) {
        ToastUtils.showToast(activity, "数据获取失败", Toast.LENGTH_SHORT);
    }
}
