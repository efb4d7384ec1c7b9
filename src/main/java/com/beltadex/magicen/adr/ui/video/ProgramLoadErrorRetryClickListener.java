/*
 * On click, reloads a program after a failed request by calling loadProgram on the callback's
 * activity with the callback's stored program id.
 */
package com.beltadex.magicen.adr.ui.video;

import android.view.View;

class ProgramLoadErrorRetryClickListener implements View.OnClickListener {
    final ProgramInfoCallback callback;

    ProgramLoadErrorRetryClickListener(ProgramInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.activity.loadProgram(callback.programId);
    }
}
