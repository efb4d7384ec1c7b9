/*
 * On a click, has the activity held by the given callback fetch its program info again, using the
 * callback's program id.
 */
package com.beltadex.magicen.adr.ui.video;

import android.view.View;

class ErrorReloadClickListener implements View.OnClickListener {
    final EnglishProgramInfoCallback callback;

    ErrorReloadClickListener(EnglishProgramInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.activity.loadProgramInfo(callback.programId);
    }
}
