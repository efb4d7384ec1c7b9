/*
 * Reload on click: calls loadProgramInfo on the callback's activity with the callback's program
 * id, so the fetch is made again.
 */
package com.beltadex.magicen.adr.ui.video;

import android.view.View;

class ResultReloadClickListener implements View.OnClickListener {
    final EnglishProgramInfoCallback callback;

    ResultReloadClickListener(EnglishProgramInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.activity.loadProgramInfo(callback.programId);
    }
}
