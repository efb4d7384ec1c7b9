/*
 * Bottom dialog for choosing US or UK pronunciation. newInstance stores the current choice in the
 * arguments, onCreate reads it back, and initViews marks the matching option selected. A tap on
 * either option reports true for US or false for UK to the optional listener, then closes the
 * dialog.
 */
package com.beltadex.magicen.adr.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.beltadex.magicen.adr.ui.base.BaseBottomDialog;
import com.yaoniu.movieen.R;

public class PronunciationDialog extends BaseBottomDialog implements View.OnClickListener {

    private boolean pronOnUS;
    private PronunciationSelectListener listener;

    public void setListener(PronunciationSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_us_pron:
                if (listener != null) {
                    listener.onPronunciationSelected(true);
                }
                break;
            case R.id.tv_uk_pron:
                if (listener != null) {
                    listener.onPronunciationSelected(false);
                }
                break;
        }
        // Dismisses after any click handled here, whether or not a listener is set.
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pronunciation;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the flag that newInstance stored, so the dialog should be created through
        // newInstance. initViews depends on this value.
        pronOnUS = getArguments().getBoolean("pronOnUS");
    }

    public static PronunciationDialog newInstance(boolean pronOnUS) {
        PronunciationDialog dialog = new PronunciationDialog();
        Bundle bundle = new Bundle();
        // Kept in the fragment arguments, which the framework restores if the dialog is recreated.
        bundle.putBoolean("pronOnUS", pronOnUS);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void initViews(View rootView) {
        View pronUS = rootView.findViewById(R.id.tv_us_pron);
        View pronUK = rootView.findViewById(R.id.tv_uk_pron);
        pronUS.setOnClickListener(this);
        pronUK.setOnClickListener(this);
        if (pronOnUS) {
            pronUS.setSelected(true);
        } else {
            pronUK.setSelected(true);
        }
    }

    public interface PronunciationSelectListener {

        void onPronunciationSelected(boolean onUS);
    }
}
