/*
 * Consent dialog for the user agreement and privacy policy that cannot be closed with back or an
 * outside tap. Its text is built from plain strings plus two clickable spans, each opening
 * WebEmbedActivity with a title and a URL in its extras. Agreeing records consent through
 * CoreConfig and reports BUTTON_POSITIVE to the listener; disagreeing reports BUTTON_NEGATIVE
 * without storing anything. setResultListener has to be called before a button is tapped, or the
 * result is lost.
 */
package com.beltadex.magicen.adr.widgets;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.ui.WebEmbedActivity;
import com.yaoniu.movieen.R;

public class ArgumentDialog extends DialogFragment{

    /**
     * Optional; when it is null, both buttons only dismiss the dialog.
     */
    private DialogInterface.OnClickListener resultListener;

    public static ArgumentDialog newInstance(){
        return new ArgumentDialog();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_normal);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_argument, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for every back-key event consumes it, so back neither closes the
                // dialog nor reaches the activity.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        TextView contentView = view.findViewById(R.id.tv_argument_content);
        contentView.setText("请你务必审慎阅读、充分理解“用户协议”和“隐私政策”各条款，包含不限于：" +
                "在浏览使用时，我们会收集、使用设备标识信息、位置信息用于推荐你感兴趣的学习内容。" +
                "\n你可以查看完整版");
        SpannableString userAgreement = new SpannableString("《用户协议》");
        // The span covers the whole bracketed title, so a tap anywhere on it opens the agreement
        // page.
        userAgreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getContext(), WebEmbedActivity.class)
                        .putExtra("webTitle", "用户服务协议")
                        .putExtra("targetUrl", "http://app.example/web/useragreement.html"));
            }

        }, 0, userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userAgreement.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_common)),
                0, userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.append(userAgreement);
        contentView.append("和");
        SpannableString privacyPolicy = new SpannableString("《隐私政策》");
        privacyPolicy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getContext(), WebEmbedActivity.class)
                        .putExtra("webTitle", "隐私政策")
                        .putExtra("targetUrl", "http://app.example/web/privacy.html"));
            }
        }, 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicy.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_common)),
                0, userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.append(privacyPolicy);
        // A transparent highlight hides the background flash that a pressed link would otherwise
        // show.
        contentView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // Without LinkMovementMethod, the ClickableSpans in this text would not receive taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.append("了解我们收集、使用、共享、存储信息的情况，以及对信息的保护措施。如你同意，请点击“同意并使用”开始接受我们的服务。");

        view.findViewById(R.id.tv_operate_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Consent is persisted only on this path.
                CoreConfig.setProtocolArgumented(getContext(), true);
                if(resultListener != null){
                    resultListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        view.findViewById(R.id.tv_operate_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(resultListener != null){
                    // The disagree path stores nothing, so any check on CoreConfig's consent flag
                    // still sees no consent.
                    resultListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    public void setResultListener(DialogInterface.OnClickListener listener){
        this.resultListener = listener;
    }
}
