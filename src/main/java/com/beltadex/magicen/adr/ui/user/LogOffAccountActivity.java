/*
 * Shows an account-deletion confirmation screen. Ticking or unticking the checkbox enables or
 * disables the delete button to match. Pressing the button sends a feedback request tagged with
 * the user id and the device brand and model, swaps the hint for the success view and logs the
 * session out.
 */
package com.beltadex.magicen.adr.ui.user;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.util.DeviceUtils;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.yaoniu.movieen.R;

public class LogOffAccountActivity extends BaseActivity implements View.OnClickListener {

    private View logOffSuccessView;
    private View logOffHintView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logoff_account;
    }

    @Override
    protected void initViews() {
        // The checkbox and button are final locals so the anonymous listener below can reach the
        // button without keeping them as fields.
        final CheckBox checkBox = findViewById(R.id.checkBox_log_off);
        logOffSuccessView = findViewById(R.id.rl_logoff_success);
        logOffHintView = findViewById(R.id.log_off_hint);
        final View logOffButton = findViewById(R.id.tv_logoff_account);
        logOffButton.setOnClickListener(this);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                logOffButton.setEnabled(isChecked);
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.tv_logoff_account:
                // A null third argument is passed, so nothing here reacts to the request's
                // outcome. The view swap and logout below run straight after the call in the same
                // click.
                ApiRequests.submitFeedback("【账号注销】（" + UserSession.getUserId() + "）",
                        DeviceUtils.getBrand() + " " + DeviceUtils.getModel(), null);
                logOffSuccessView.setVisibility(View.VISIBLE);
                logOffHintView.setVisibility(View.GONE);
                // Logout comes after the view change, so the success view is already visible when
                // the session is cleared.
                UserSession.logout();
                break;
        }
    }
}
