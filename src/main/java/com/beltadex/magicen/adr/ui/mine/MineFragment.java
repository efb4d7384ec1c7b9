/*
 * The "mine" tab, showing a profile header, learning statistics and entries to other screens.
 * onResume fills the avatar, the name and the VIP badge from UserSession. When the fragment
 * becomes visible, onVisibilityChanged fetches learning days and word count for a logged-in user,
 * or shows zeros otherwise. requestHandle holds the statistics request: each new fetch disposes
 * the previous one, and onDestroy disposes the last. Clicks lead to login or settings, downloads,
 * the collection, new words, feedback, VIP management, the app market, or a share dialog.
 */
package com.beltadex.magicen.adr.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prirara.social.AppConfig;
import com.prirara.social.ShareContent;
import com.beltadex.magicen.adr.cache.DataCache;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.LearnDataResult;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.ui.base.BaseFragment;
import com.beltadex.magicen.adr.ui.download.DownloadListActivity;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.ui.vip.MyVipActivity;
import com.beltadex.magicen.adr.widgets.ShareDialog;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

/**
 * description : 我的
 */
public class MineFragment extends BaseFragment implements
        View.OnClickListener {

    private SimpleDraweeView avatar;
    private TextView nameView;
    private TextView learnDaysView;
    private TextView wordCountView;
    private ImageView vipBadge;

    private View openVipView;

    /**
     * The pending learning-statistics request, or null.
     */
    private Disposable requestHandle;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Nothing is done here. Learning stats are fetched by loadLearnData() from onVisibilityChanged.
     */
    @Override
    protected void lazyLoad() {
    }

    @Override
    protected void initViews(View view) {
        view.findViewById(R.id.rl_user_info).setOnClickListener(this);
        view.findViewById(R.id.ll_feedback).setOnClickListener(this);
        view.findViewById(R.id.ll_setting).setOnClickListener(this);
        view.findViewById(R.id.ll_download).setOnClickListener(this);
        view.findViewById(R.id.ll_collect).setOnClickListener(this);
        view.findViewById(R.id.ll_new_words).setOnClickListener(this);
        view.findViewById(R.id.ll_invite_friends).setOnClickListener(this);
        view.findViewById(R.id.ll_favourable_comment).setOnClickListener(this);

        avatar = view.findViewById(R.id.sdv_user_avatar);
        nameView = view.findViewById(R.id.tv_user_name);
        learnDaysView = view.findViewById(R.id.tv_learn_days);
        wordCountView = view.findViewById(R.id.tv_learn_words);
        vipBadge = view.findViewById(R.id.iv_account_vip);
        openVipView = view.findViewById(R.id.ll_open_vip);
        openVipView.setOnClickListener(this);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Runs on every visible transition, so the statistics are refetched each time the tab is
        // shown.
        if (visible) {
            if (UserSession.isLoggedIn()) {
                loadLearnData();
            } else {
                // For a logged-out user the zeros replace any counts left over from an earlier
                // session.
                learnDaysView.setText("0");
                wordCountView.setText("0");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_user_info:
                // Logged-out users go to login; logged-in users go to the same settings screen as
                // ll_setting.
                if (!UserSession.isLoggedIn()) {
                    EventTracker.trackEvent(666066);
                    startActivity(new Intent(getContext(), UserLoginActivity.class));
                } else {
                    startActivity(new Intent(getContext(), SettingsActivity.class));
                }
                break;
            case R.id.ll_download:
                //下载
                startActivity(new Intent(getContext(), DownloadListActivity.class));
                break;
            case R.id.ll_collect:
                //收藏
                EventTracker.trackEvent(666068);
                startActivity(new Intent(getContext(), CollectActivity.class));
                break;
            case R.id.ll_new_words:
                //生词本
                EventTracker.trackEvent(666070);
                startActivity(new Intent(getContext(), NewWordsActivity.class));
                break;
            case R.id.ll_invite_friends:
                //邀请好友
                EventTracker.trackEvent(666072);
                final AppConfigInfo appConfig = DataCache.getInstance().getAppConfig();
                // Without a cached config or a share link, the tap does nothing after the event is
                // tracked.
                if (appConfig == null || TextUtils.isEmpty(appConfig.getShareLink())) {
                    return;
                }

                ShareDialog.newInstance().setShareListener(new ShareDialog.OnShareListener() {
                    @Override
                    public void onPlatformSelected(int platform) {
                        EventTracker.trackEvent(666073, "shareType", platform);
                        // The thumbnail bitmap is rebuilt from the drawable each time a platform
                        // is picked, and the link comes from the appConfig captured when the
                        // dialog was opened.
                        Bitmap thumbBmp = AppInfo.drawableToBitmap(MineFragment.this.getResources()
                                .getDrawable(R.drawable.bg_share_logo_img));

                        AppConfig.share(MineFragment.this.getActivity(), platform,
                                new ShareContent(appConfig.getShareLink(), "学英语背单词神器",
                                        "美剧听单词-刷视频学英语，快来一起学习吧！", thumbBmp),
                                null);
                    }
                }).showDialog(getFragmentManager());
                break;
            case R.id.ll_favourable_comment:
                //好评鼓励
                EventTracker.trackEvent(666105);
                AppInfo.openAppMarket(getContext());
                break;
            case R.id.ll_feedback:
                //意见反馈
                EventTracker.trackEvent(666075);
                startActivity(new Intent(getContext(), FeedbackActivity.class));
                break;
            case R.id.ll_setting:
                //设置
                EventTracker.trackEvent(666077);
                startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
            case R.id.ll_open_vip:
                //会员管理
                startActivity(new Intent(getContext(), MyVipActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getUser() is read only after the login check passes.
        if (UserSession.isLoggedIn()) {
            UserInfo user = UserSession.getUser();
            ImageLoader.loadImage(avatar, user.getPortrait());
            nameView.setText(user.getNickName());
            //会员相关
            vipBadge.setVisibility(View.VISIBLE);
            // The badge is always visible for a logged-in user; session validity only chooses
            // which of the two badge drawables it shows.
            if (UserSession.isSessionValid()) {
                vipBadge.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_account_vip_bg));
            } else {
                vipBadge.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_account_vip_bg_nor));
            }
        } else {
            ImageLoader.loadImage(avatar, "res:///2131230977");
            nameView.setText(R.string.click_login);

            vipBadge.setVisibility(View.GONE);
        }
    }

    private void loadLearnData() {
        // The previous request is disposed so that an older response cannot overwrite newer
        // counts.
        if (requestHandle != null) {
            requestHandle.dispose();
            requestHandle = null;
        }
        requestHandle = ApiRequests.getLearnData(new ResultCallback<Messages.LEARN_DATA_RESULT>() {
            @Override
            public void onSuccess(Messages.LEARN_DATA_RESULT result) {
                // A missing result or missing data leaves the counts already on screen unchanged.
                if (result == null) {
                    return;
                }

                if (result.data == null) {
                    return;
                }

                LearnDataResult data = result.data;
                learnDaysView.setText(String.valueOf(data.getLearnedDays()));
                wordCountView.setText(String.valueOf(data.getWordCount()));
            }

            // Errors are ignored, so the last shown counts stay in place.
            @Override
            public void onError(ErrorType error) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposes the statistics request still pending when the fragment is destroyed.
        if (requestHandle != null) {
            requestHandle.dispose();
            requestHandle = null;
        }
    }

}
