/*
 * Shows a modal progress dialog with a message and a looping ball animation. The constructor only
 * stores the message, the cancelable flag and the cancel listener. onCreate inflates the layout,
 * applies those values and starts the animation, and onDetachedFromWindow stops the animation when
 * the dialog leaves the window.
 */
package com.beltadex.magicen.adr.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.beltadex.magicen.adr.widgets.loadingview.BallsLoadingView;
import com.yaoniu.movieen.R;

public class WaitingDialog extends Dialog {

    private CharSequence message;
    private boolean cancelable;
    private TextView messageView;
    private BallsLoadingView loadingView;

    private OnCancelListener cancelListener;

    public WaitingDialog(Context context, CharSequence message, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.dialog_normal);
        this.message = message;
        this.cancelable = cancelable;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waiting);
        loadingView = findViewById(R.id.blv_loading);
        messageView = findViewById(R.id.dialog_content1);
        messageView.setText(message);
        // Outside taps stay disabled, so the cancelable flag only decides whether the back key
        // cancels the dialog and so triggers cancelListener.
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        loadingView.startAnimator();
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check covers a detach before onCreate ran, when loadingView was never looked
        // up.
        if (loadingView != null) {
            loadingView.stopAnimator();
        }
    }
}
