/*
 * A static about screen that shows a version label and a back button, plus two rows that each open
 * WebEmbedActivity with a page title and an address passed as extras.
 */
package com.beltadex.magicen.adr.ui.mine;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.ui.WebEmbedActivity;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.yaoniu.movieen.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements
        View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    /**
     * Nothing is fetched; all content comes from the layout and initViews().
     */
    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews() {
        TextView appVersionView = findViewById(R.id.tv_app_version);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        findViewById(R.id.rl_user_agreement).setOnClickListener(this);
        findViewById(R.id.rl_privacy_policy).setOnClickListener(this);

        // The version text is a literal string, not a value read from the installed package.
        appVersionView.setText("v1.3.5");
    }

    @Override
    public void onClick(View view) {
        // Clicks on any id not listed below fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            // The title and address travel as the extras webTitle and targetUrl, the same keys
            // used by the privacy-policy row.
            case R.id.rl_user_agreement:
                //用户协议
                startActivity(new Intent(this, WebEmbedActivity.class)
                        .putExtra("webTitle", "用户服务协议")
                        .putExtra("targetUrl", "http://site.example/web/useragreement.html"));
                break;
            case R.id.rl_privacy_policy:
                //隐私政策
                startActivity(new Intent(this, WebEmbedActivity.class)
                        .putExtra("webTitle", "隐私政策")
                        .putExtra("targetUrl", "http://site.example/web/privacy.html"));
                break;


        }

    }
}
