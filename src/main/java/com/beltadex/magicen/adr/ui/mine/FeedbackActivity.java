/*
 * Collects feedback text and an optional category chosen from a radio group, then sends it
 * together with the device brand and model. A text watcher enables the commit button only while
 * the input is non-empty. Submitting prefixes the text with the chosen category in 【】 brackets,
 * fires the request with no callback, shows a thank-you toast and closes the screen at once.
 */
package com.beltadex.magicen.adr.ui.mine;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.DeviceUtils;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.yaoniu.movieen.R;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentInput;
    private TextView commitButton;
    private RadioGroup feedbackTypeGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setOnClickListener(this);

        feedbackTypeGroup = findViewById(R.id.rg_feedback_type);
        commitButton = findViewById(R.id.feedback_commit);
        contentInput = findViewById(R.id.feedback_content);

        commitButton.setOnClickListener(this);
        contentInput.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                }

                                                @Override
                                                public void afterTextChanged(Editable editable) {
                                                    // The check runs after every edit, so clearing the
                                                    // text disables the button again.
                                                    commitButton.setEnabled(
                                                            !TextUtils.isEmpty(contentInput.getText().toString()));
                                                }
                                            }
        );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            // This is the last case, so having no break ends the switch; other ids do nothing.
            case R.id.feedback_commit:
                EventTracker.trackEvent(666076);
                submitFeedback();
        }
    }

    /**
     * 提交反馈并返回上一级
     */
    private void submitFeedback() {
        // An id of -1 means no radio button is checked, so the prefix is empty. If a button
        // labelled Bug is checked, the sent text becomes 【Bug】 followed by the input.
        String feedbackType =
                (feedbackTypeGroup.getCheckedRadioButtonId() != -1) ?
                        "【" + ((RadioButton) findViewById(feedbackTypeGroup.getCheckedRadioButtonId()))
                        .getText().toString() + "】" : "";

        // The second argument joins the brand and the model with a single space.
        ApiRequests.submitFeedback(feedbackType + contentInput.getText().toString(),
                DeviceUtils.getBrand() + " " + DeviceUtils.getModel(), null);
        ToastUtils.showToast(this, "感谢您的反馈", Toast.LENGTH_SHORT);
        // The screen closes right after the request is sent, so the user never sees whether it
        // succeeded.
        finish();
    }
}
