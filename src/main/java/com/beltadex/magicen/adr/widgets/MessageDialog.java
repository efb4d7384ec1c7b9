/*
 * Builds a confirmation dialog with a message, an optional title and up to two buttons, all set
 * through chained setters before it is shown. The setters only store text, colour and listener in
 * fields. onCreate inflates the layout, and initViews then copies those fields into the views, so
 * a setter called after the dialog was created does not reach the screen. A click on either button
 * runs that button's listener, if one is set, and then dismisses the dialog.
 */
package com.beltadex.magicen.adr.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yaoniu.movieen.R;

public class MessageDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so the shorter button setters can resolve the default button colour.
     */
    private Context context;
    private TextView contentView, submitView, cancelView;
    private String message, submitText, cancelText, titleText;

    private OnPositiveClickListener positiveListener;
    private OnNegativeClickListener negativeListener;
    private TextView titleView;
    /**
     * Applied to the submit button even when it has no text. It stays 0, a fully transparent
     * colour, unless a positive-button setter ran.
     */
    @ColorInt
    int submitTextColor;
    @ColorInt
    int cancelTextColor;

    private View dividerView;

    public MessageDialog(Context context, String message) {
        super(context, R.style.dialog_normal);
        this.context = context;
        this.message = message;
    }

    public MessageDialog setTitleText(String text) {
        this.titleText = text;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the two button ids are given this listener in initViews, so any other id falls
        // straight through to dismiss.
        switch (v.getId()) {
            case R.id.submit:
                if (positiveListener != null)
                    positiveListener.onPositiveClick(this);
                break;
            case R.id.cancel:
                if (negativeListener != null)
                    negativeListener.onNegativeClick(this);
                break;
        }
        // Dismissal follows the listener for both buttons, so a listener never has to close the
        // dialog itself.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        // Taps outside the dialog do not close it. Back-key cancellation keeps the Dialog default.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    public MessageDialog setPositiveButton(OnPositiveClickListener listener) {
        // Uses a fixed default label and the common colour.
        return setPositiveButton("确定", listener);
    }

    public MessageDialog setPositiveButton(String text, OnPositiveClickListener listener) {
        return setPositiveButton(text, ContextCompat.getColor(context, R.color.color_common), listener);
    }

    public MessageDialog setPositiveButton(String text, @ColorInt int textColor, OnPositiveClickListener listener) {
        this.submitText = text;
        this.positiveListener = listener;
        this.submitTextColor = textColor;
        return this;
    }


    public MessageDialog setNegativeButton(OnNegativeClickListener listener) {
        return setNegativeButton("取消", listener);
    }

    public MessageDialog setNegativeButton(String text, OnNegativeClickListener listener) {
        return setNegativeButton(text, ContextCompat.getColor(context, R.color.color_common), listener);
    }

    public MessageDialog setNegativeButton(String text, @ColorInt int textColor, OnNegativeClickListener listener) {
        this.cancelText = text;
        this.negativeListener = listener;
        this.cancelTextColor = textColor;
        return this;
    }

    /**
     * The title, buttons and divider are made visible only when their text is non-empty. A null or
     * empty text leaves them with whatever visibility the layout declares.
     */
    private void initViews() {
        contentView = findViewById(R.id.content);
        titleView = findViewById(R.id.title);
        submitView = findViewById(R.id.submit);
        dividerView = findViewById(R.id.divider_view);
        submitView.setOnClickListener(this);
        cancelView = findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
        contentView.setText(message);

        if (!TextUtils.isEmpty(submitText)) {
            submitView.setText(submitText);
            submitView.setVisibility(View.VISIBLE);
        }

        submitView.setTextColor(submitTextColor);

        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
            cancelView.setVisibility(View.VISIBLE);
            // The divider sits between the two buttons, so it follows the cancel button's
            // visibility.
            dividerView.setVisibility(View.VISIBLE);
        }

        cancelView.setTextColor(cancelTextColor);

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Receives this dialog, which is dismissed right after the callback returns.
     */
    public interface OnPositiveClickListener {
        void onPositiveClick(Dialog dialog);
    }

    public interface OnNegativeClickListener {
        void onNegativeClick(Dialog dialog);
    }
}
