/*
 * Bottom sheet dialog that shows share targets and reports which one the user tapped. initViews
 * wires the cancel button and the four platform buttons of the inflated layout to this dialog's
 * onClick. onClick dismisses the dialog in every handled case and then passes the matching
 * AppConfig share constant to the listener, but only when one has been set. Cancel only dismisses.
 * The listener lives in a field, so it can be attached after newInstance and at any point before a
 * tap.
 */
package com.beltadex.magicen.adr.widgets;

import android.view.View;

import com.beltadex.magicen.adr.ui.base.BaseBottomDialog;
import com.prirara.social.AppConfig;
import com.yaoniu.movieen.R;

public class ShareDialog extends BaseBottomDialog implements View.OnClickListener {

    public interface OnShareListener {
        /**
         * 分享的平台
         *
         * @param platformId platformId
         */
        void onPlatformSelected(int platformId);
    }

    private OnShareListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share;
    }

    public static ShareDialog newInstance() {
        return new ShareDialog();
    }

    @Override
    protected void initViews(View v) {
        v.findViewById(R.id.dialog_share_cancel).setOnClickListener(this);
        v.findViewById(R.id.dialog_share_wechat).setOnClickListener(this);
        v.findViewById(R.id.dialog_share_wechat_find).setOnClickListener(this);
        v.findViewById(R.id.dialog_share_qq).setOnClickListener(this);
        v.findViewById(R.id.dialog_share_qzone).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Each platform case dismisses before notifying, so the listener runs while the dialog is
        // already closing. With no listener set, a tap simply closes the dialog.
        switch (v.getId()) {
            case R.id.dialog_share_cancel://取消
                dismiss();
                break;
            case R.id.dialog_share_wechat://微信好友
                dismiss();
                if (listener != null)
                    listener.onPlatformSelected(AppConfig.SHARE_WECHAT);
                break;
            case R.id.dialog_share_wechat_find://微信朋友圈
                dismiss();
                if (listener != null)
                    listener.onPlatformSelected(AppConfig.SHARE_WECHAT_MOMENTS);
                break;
            case R.id.dialog_share_qq://QQ
                dismiss();
                if (listener != null)
                    listener.onPlatformSelected(AppConfig.SHARE_QQ);
                break;
            case R.id.dialog_share_qzone://QQ空间
                dismiss();
                if (listener != null)
                    listener.onPlatformSelected(AppConfig.SHARE_QZONE);
                break;
        }

    }

    /**
     * Returns this so the call can be chained onto newInstance(). A later call overwrites the
     * stored listener, and passing null stops all callbacks.
     */
    public ShareDialog setShareListener(OnShareListener listener) {
        this.listener = listener;
        return this;
    }
}
