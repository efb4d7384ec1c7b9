/*
 * Shows a notice text in a dialog that ignores back and outside taps. newInstance packs the notice
 * id and text into the arguments, and onCreate reads them back. Only the confirm button closes the
 * dialog, and it first stores the notice id through CoreConfig.
 */
package com.beltadex.magicen.adr.widgets;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.config.CoreConfig;
import com.yaoniu.movieen.R;

public class NoticeDialog extends DialogFragment {
    private String noticeId;
    private String noticeDesc;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_normal);
        // Needs the arguments set by newInstance; without them getArguments() returns null and
        // this line throws.
        noticeId = getArguments().getString("noticeId");
        noticeDesc = getArguments().getString("noticeDesc");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_notice, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        view.findViewById(R.id.rl_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is stored only when the user confirms, because no other way of closing
                // the dialog exists.
                CoreConfig.setNoticeId(getContext(), noticeId);
                dismiss();
            }
        });
        TextView noticeDescView = view.findViewById(R.id.tv_notice_desc);
        noticeDescView.setText(noticeDesc);
    }

    public static NoticeDialog newInstance(String noticeId, String noticeDesc) {
        NoticeDialog dialog = new NoticeDialog();
        Bundle args = new Bundle();
        args.putString("noticeId", noticeId);
        args.putString("noticeDesc", noticeDesc);
        dialog.setArguments(args);
        return dialog;
    }
}
