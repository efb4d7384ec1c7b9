/*
 * Drives WeChat login and sharing for one activity through the WeChat SDK and OkHttp. start
 * creates the API object and, depending on whether sharedState carries content, sends an
 * authorization request or builds and sends a share message; WeChat answers through handleIntent
 * into onResp. A login code is exchanged over HTTP for a token and then for nickname and avatar,
 * with both calls kept in pendingCalls so onDestroy or a dialog cancel can abort them. Outcomes
 * reach notifyResult with 0 for success, 1 for a failed request, -1001 for failure, -1002 for user
 * cancel and -1003 for a second resume without an answer.
 */
package com.prirara.social.wechat;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.prirara.social.AppConfig;
import com.prirara.social.ShareActivity;
import com.prirara.social.ShareContent;
import com.prirara.social.bean.SLoginInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public final class WeChatHandler extends BaseSocialHandler implements IWXAPIEventHandler {
    /**
     * Values stored in the inherited state field; onResp resets it to 0.
     */
    private static final int STATE_AUTHORIZING = 256;
    private static final int STATE_SHARING = 258;
    private static final int STATE_CANCELED = 259;

    /**
     * Slot 0 holds the token request and slot 1 the user-info request. The array is created in
     * start, so every request needs start to have run first.
     */
    private Call[] pendingCalls;
    private IWXAPI wxApi;
    private Dialog progressDialog;
    /**
     * Filled by the token response, then given nickname and avatar by fetchUserInfo and passed to
     * notifyResult.
     */
    private SLoginInfo loginInfo;

    public WeChatHandler(Activity activity) {
        super(activity);
    }

    /**
     * Cancels and clears each non-null slot; it does nothing before start has created the array.
     */
    private void cancelPendingCalls() {
        if (pendingCalls != null) {
            for (int i = 0; i < pendingCalls.length; i++) {
                if (pendingCalls[i] != null) {
                    pendingCalls[i].cancel();
                    pendingCalls[i] = null;
                }
            }
        }
    }


    /**
     * Second login step: uses the access token and openid from loginInfo to read nickname and
     * headimgurl. It reports loginInfo with 0 on success and with 1 when the request or the
     * parsing fails, so the caller gets the token data either way.
     */
    public void fetchUserInfo() {
        cancelPendingCalls();
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + loginInfo.access_token +
                "&openid=" + loginInfo.openid;
        Request request = new Request.Builder().url(url).get().build();
        this.pendingCalls[1] = getHttpClient().newCall(request);
        this.pendingCalls[1].enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                pendingCalls[1] = null;
                notifyResult(loginInfo, 1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    Map<String, Object> map = parseJson(response.body().string(), Map.class);
                    loginInfo.nickname = (String) map.get("nickname");
                    loginInfo.avatar = (String) map.get("headimgurl");
                    notifyResult(loginInfo, 0);
                } catch (Exception e) {
                    notifyResult(loginInfo, 1);
                }
            }
        });
    }

    public void startShare() {
        state = STATE_SHARING;

        // Cancelling the loading dialog aborts pending requests and reports -1002, the same code
        // as a user cancel in onResp.
        progressDialog = showProgress("正在加载，请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                cancelPendingCalls();
                notifyResult(null, -1002);
            }
        });

        ShareContent content;
        if (sharedState != null && (content = sharedState.content) != null) {
            // A thumb-less http image is handed to loadImageAndShare; any other content is shared
            // directly, and missing content reports -1001.
            if (content.thumb == null && content.imagePath != null && content.imagePath.startsWith("http")) {
                loadImageAndShare(content);
            } else {
                share(content);
            }
        } else {
            notifyResult(null, -1001);
        }
    }

    public void requestAuth() {
        state = STATE_AUTHORIZING;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "shenqiyingyu";
        // The answer comes back into onResp as a SendAuth.Resp whose code is exchanged for a
        // token.
        wxApi.sendReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Success splits by type: an authorization answer starts the token exchange, while any
        // other answer, such as a share, is reported at once with 0.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (resp instanceof SendAuth.Resp) {
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" +
                        AppConfig.appId + "&secret=" +
                        AppConfig.appSecret + "&code=" +
                        authResp.code + "&grant_type=authorization_code";
                // Aborts earlier calls so only one token exchange is pending in slot 0.
                cancelPendingCalls();
                Request request = new Request.Builder().url(url).get().build();
                this.pendingCalls[0] = getHttpClient().newCall(request);
                this.pendingCalls[0].enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        pendingCalls[0] = null;
                        notifyResult(null, 1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        pendingCalls[0] = null;
                        try {
                            String result = response.body().string();
                            SLoginInfo loginInfo = parseJson(result, SLoginInfo.class);
                            // A body without openid counts as an error, and the raw body is
                            // reported with 1.
                            if (loginInfo != null && loginInfo.openid != null) {
                                // expires_in passes through toExpireTime before the info is kept
                                // and handed to fetchUserInfo.
                                loginInfo.expires_in = BaseSocialHandler.toExpireTime(loginInfo.expires_in);
                                WeChatHandler.this.loginInfo = loginInfo;
                                fetchUserInfo();
                            } else {
                                notifyResult(result, 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyResult(null, 1);
                        }
                    }
                });
            } else {
                notifyResult(resp, 0);
            }
        } else {
            // User cancel maps to -1002 and any other error to -1001; the mapped code is also
            // written back into resp.
            resp.errCode = resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? -1002 : -1001;
            notifyResult(null, resp.errCode);
        }

        // Runs as soon as the HTTP call is enqueued, without waiting for the token exchange to
        // finish.
        state = 0;
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    protected void start() {
        // The two-slot array must exist before any request. A null sharedState.content selects
        // login; any content selects sharing.
        this.pendingCalls = new Call[2];
        this.wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), AppConfig.appId);
        this.wxApi.registerApp(AppConfig.appId);
        if (sharedState.content == null) {
            requestAuth();
        } else {
            startShare();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // a second resume while still in this state reports -1003
        if (state == STATE_CANCELED) {
            this.notifyResult(null, -1003);
        } else {
            // The first resume only arms the state; an onResp arriving before the next resume sets
            // it back to 0 and so prevents the -1003 report.
            state = STATE_CANCELED;
        }
    }

    @Override
    public void onDestroy() {
        cancelPendingCalls();
        if (wxApi != null) {
            wxApi.detach();
            wxApi = null;
        }

        super.onDestroy();
    }

    @Override
    public void handleIntent(Intent intent) {
        // Needs wxApi from start; WeChat answers dispatched here reach onResp or onReq.
        wxApi.handleIntent(intent, this);
    }

    /**
     * Pixel budget for thumbnails: 128 * 256 = 32768 pixels.
     */
    private static final int THUMB_SIZE = 128 * 256;

    /**
     * scaleBitmap may recycle its input and return a copy. The result is recycled after
     * setThumbImage, so when no scaling was needed the caller's own bitmap is recycled.
     */
    private void attachThumb(WXMediaMessage mediaMessage, Bitmap thumb) {
        thumb = scaleBitmap(thumb, THUMB_SIZE);
        mediaMessage.setThumbImage(thumb);
        thumb.recycle();
    }

    /**
     * Scales both axes by the same factor so the pixel count drops to about maxSize. Example:
     * 1024x1024 = 1048576 pixels against 32768 gives ratio sqrt(1/32) ≈ 0.177, about 181x181. When
     * a copy is made the input is recycled, so callers must use only the returned bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap in, int maxSize) {
        int width = in.getWidth(), height = in.getHeight();

        int size = width * height;
        if (size > maxSize) {
            float ratio = (float) Math.sqrt((float) maxSize / size);
            Matrix m = new Matrix();
            m.setScale(ratio, ratio);
            Bitmap bitmap = Bitmap.createBitmap(in, 0, 0, width, height, m, true);
            in.recycle();
            in = bitmap;
        }

        return in;
    }

    @Override
    protected void share(ShareContent content) {
        // Closes the loading dialog from startShare before the message is built.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        WXMediaMessage msg = null;
        try {
            msg = new WXMediaMessage();

            // The title is capped at 512 characters and the description at 1024; a null value
            // stays null.
            msg.title = content.title != null && content.title.length() > 512 ? content.title.substring(0, 512) : content.title;
            msg.description = content.description != null && content.description.length() > 1024 ? content.description.substring(0, 1024) : content.description;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Any non-zero scene posts to the timeline; zero sends to a chat.
            req.scene = (sharedState.scene != 0) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            req.message = msg;
            // With a URL the message is a web page carrying the thumb. Without one, emoji (chat
            // only), image and text are tried in that order.
            if (content.url != null) {
                attachThumb(msg, content.thumb);
                WXWebpageObject webpageObject = new WXWebpageObject(content.url);
                msg.mediaObject = webpageObject;
            } else {
                if (sharedState.scene == 0 && content.isEmoji && content.thumb != null && content.imagePath != null) {
                    WXEmojiObject emojiObj = new WXEmojiObject();
                    emojiObj.emojiPath = content.imagePath;
                    attachThumb(msg, content.thumb);
                    req.transaction = buildTransactionId("emoji");
                    msg.mediaObject = emojiObj;
                } else if (content.thumb != null) {
                    // The full image is first limited to 500 * 1024 = 512000 pixels; the
                    // 32768-pixel thumb is then made from the same bitmap.
                    content.thumb = scaleBitmap(content.thumb, 500 * 1024);
                    WXImageObject imageObj = new WXImageObject(content.thumb);
                    msg.mediaObject = imageObj;
                    attachThumb(msg, content.thumb);
                    req.transaction = buildTransactionId("img");
                } else if (content.description != null) {
                    WXTextObject textObject = new WXTextObject(content.description);
                    msg.mediaObject = textObject;
                }
            }

            if (wxApi != null) {
                wxApi.sendReq(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building reports -1001; release in finally runs on both paths,
            // after the request was sent or failed.
            notifyResult(null, -1001);
        } finally {
            content.release();
        }
    }


    /**
     * A ShareActivity supplies its own dialog; otherwise a cancelable, indeterminate
     * ProgressDialog owned by the activity is shown.
     */
    protected Dialog showProgress(CharSequence text, DialogInterface.OnCancelListener cancelListener) {
        if (activity instanceof ShareActivity) {
            return ((ShareActivity) activity).showProgress(text, cancelListener);
        }

        ProgressDialog progressDialog = ProgressDialog.show(activity, "", text, true, true, cancelListener);
        progressDialog.setOwnerActivity(activity);
        return progressDialog;
    }

    public static boolean isWeChatInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    private String buildTransactionId(String type) {
        // Gives the type prefix followed by the current millisecond clock, or the clock alone when
        // type is null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
