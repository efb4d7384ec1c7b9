package com.beltadex.magicen.adr.util;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Fresco 加载图片，也接受 res:///资源id
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void loadImage(SimpleDraweeView view, String uri) {
        if (view == null || TextUtils.isEmpty(uri)) {
            return;
        }
        view.setImageURI(Uri.parse(uri));
    }

    /**
     * 模糊处理后显示（iterations 次，半径 radius）
     */
    public static void loadBlurredImage(SimpleDraweeView view, String uri, int iterations, int radius) {
        if (view == null || TextUtils.isEmpty(uri)) {
            return;
        }
        // The blur runs inside Fresco's pipeline on the decoded image, applying a box blur of the
        // given radius as many times as iterations says.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, radius))
                .build();
        // Passing the view's old controller lets Fresco reuse it rather than build a fresh
        // controller on every call.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build());
    }
}
