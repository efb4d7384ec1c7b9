/*
 * Builds a study share card from the user's profile and share data fetched from the server, then
 * turns the card view into a bitmap for sharing. onCreate binds the views and starts one request,
 * which fills the card and hides the loading view, or shows a toast and closes the screen when the
 * data is missing or the call fails. The four platform buttons render the card and pass the bitmap
 * to AppConfig.share with the chosen platform, while the save button first asks for storage
 * permission and then writes the rendered card to the gallery.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prirara.social.AppConfig;
import com.prirara.social.ShareContent;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.ShareInfo;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.permission.PermissionCallback;
import com.beltadex.magicen.adr.permission.PermissionUtils;
import com.beltadex.magicen.adr.util.FileUtils;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.beltadex.magicen.adr.util.TimeUtils;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

public class ShareViewLearnActivity extends AppCompatActivity implements View.OnClickListener {

    private SimpleDraweeView sdvItemImage;
    private SimpleDraweeView sdvShareQrCode;
    private TextView tvWordSentence;
    private TextView tvWordSentenceCn;
    private TextView tvShareDate;
    private TextView tvLearnDays;
    private TextView tvWordCount;
    private TextView tvTodayCount;
    private LoadingView loadingView;
    /**
     * The pending share-data request, disposed in onDestroy so its callback does not fill views of
     * a destroyed screen.
     */
    private Disposable loadTask;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_share_cancel) {
            finish();

        } else if (id == R.id.dialog_save_image) {
            // The card is rendered only after both storage permissions are granted; on denial a
            // toast is shown and nothing is saved.
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                @Override
                public void onDenied() {
                    ToastUtils.showToastResId(ShareViewLearnActivity.this, R.string.get_permission_fail, Toast.LENGTH_SHORT);
                }

                @Override
                public void onGranted() {
                    View view = findViewById(R.id.rl_share_content);
                    Bitmap bitmap = captureView(ShareViewLearnActivity.this, view);
                    FileUtils.saveImageToGallery(ShareViewLearnActivity.this, bitmap);
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_word_learn);
        initViews();
        loadShareData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isDisposed check skips a task that is already disposed, and clearing the field
        // leaves no reference to it.
        if (loadTask != null && !loadTask.isDisposed()) {
            loadTask.dispose();
            loadTask = null;
        }
    }

    /**
     * The bitmap takes the view's current laid-out size and view.draw paints the view and its
     * children into it, so the view needs a non-zero width and height, which Bitmap.createBitmap
     * requires.
     */
    public static Bitmap captureView(Activity context, View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        sdvItemImage = findViewById(R.id.sdv_item_image);
        sdvShareQrCode = findViewById(R.id.sdv_share_QRCode);
        tvWordSentence = findViewById(R.id.tv_word_sentence);
        tvWordSentenceCn = findViewById(R.id.tv_word_sentence_cn);
        tvShareDate = findViewById(R.id.tv_share_date);
        tvLearnDays = findViewById(R.id.tv_learn_days);
        tvWordCount = findViewById(R.id.tv_word_count);
        tvTodayCount = findViewById(R.id.tv_today_count);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat is the starting value, so any id not matched below still shares to
                // WeChat.
                int platform = AppConfig.SHARE_WECHAT;
                if (v.getId() == R.id.dialog_share_wechat) {
                    platform = AppConfig.SHARE_WECHAT;
                } else if (v.getId() == R.id.dialog_share_wechat_find) {
                    platform = AppConfig.SHARE_WECHAT_MOMENTS;
                } else if (v.getId() == R.id.dialog_share_qq) {
                    platform = AppConfig.SHARE_QQ;
                } else if (v.getId() == R.id.dialog_share_qzone) {
                    platform = AppConfig.SHARE_QZONE;
                }
                // The card is captured at tap time, so it shows whatever the share data has filled
                // in so far.
                View view = findViewById(R.id.rl_share_content);
                Bitmap bitmap = captureView(ShareViewLearnActivity.this, view);
                AppConfig.share(ShareViewLearnActivity.this, platform, new ShareContent(null, null, null, bitmap), null);
            }
        };
        findViewById(R.id.dialog_share_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_share_wechat).setOnClickListener(clickListener);
        findViewById(R.id.dialog_share_wechat_find).setOnClickListener(clickListener);
        findViewById(R.id.dialog_share_qq).setOnClickListener(clickListener);
        findViewById(R.id.dialog_share_qzone).setOnClickListener(clickListener);
        findViewById(R.id.dialog_save_image).setOnClickListener(this);

        SimpleDraweeView sdvHeadImage = findViewById(R.id.sdv_head_image);
        TextView tvUserName = findViewById(R.id.tv_user_name);
        // Avatar and nickname come from the cached session user, not from the share-data request.
        UserInfo userInfo = UserSession.getUser();
        ImageLoader.loadImage(sdvHeadImage, userInfo.getPortrait());
        tvUserName.setText(userInfo.getNickName());
    }

    private void loadShareData() {
        // The loading message covers the card until the request fills it.
        loadingView.showLoadingMessage("正在生成数据…");
        // A task still running is disposed before a new one starts, so only one callback can fill
        // the card.
        if (loadTask != null && !loadTask.isDisposed()) {
            loadTask.dispose();
            loadTask = null;
        }
        loadTask = ApiRequests.getShareInfo(new ResultCallback<Messages.SHARE_INFO_DATA>() {
            @Override
            public void onSuccess(Messages.SHARE_INFO_DATA data) {
                // The card needs the share payload, so a null body or error closes the screen
                // after a toast instead of leaving it half empty.
                if (data != null && data.data != null) {
                    ShareInfo shareInfo = data.data;
                    ImageLoader.loadImage(sdvItemImage, shareInfo.getShareImage());
                    ImageLoader.loadImage(sdvShareQrCode, shareInfo.getCodeUrl());
                    tvWordSentence.setText(shareInfo.getSentenceEn());
                    tvWordSentenceCn.setText(shareInfo.getSentenceCn());
                    // The date on the card is today's date on the device, not a value from the
                    // share data.
                    tvShareDate.setText(TimeUtils.getTodayDate());
                    tvLearnDays.setText(String.valueOf(shareInfo.getLearnedDays()));
                    tvWordCount.setText(String.valueOf(shareInfo.getWordCount()));
                    tvTodayCount.setText(String.valueOf(shareInfo.getTodayWords()));
                    loadingView.hide();
                } else {
                    ToastUtils.showToast(ShareViewLearnActivity.this, "数据获取失败", Toast.LENGTH_SHORT);
                    finish();
                }
            }

            @Override
            public void onError(ErrorType errorType) {
                ToastUtils.showToast(ShareViewLearnActivity.this, "数据获取失败", Toast.LENGTH_SHORT);
                finish();
            }
        });
    }
}
