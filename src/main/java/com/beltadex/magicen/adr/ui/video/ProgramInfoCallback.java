/*
 * Handles the answer to a program-info request for the two detail screens. A result with data
 * hides the loading view and hands that data to the activity. A null result, missing data or a
 * request error shows the loading-failure message with a retry listener that is built from the
 * callback. Each callback keeps its activity and program id so that those listeners can read both
 * back and reload the same program.
 */
package com.beltadex.magicen.adr.ui.video;

import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.yaoniu.movieen.R;

class ProgramInfoCallback implements ResultCallback<Messages.PROG_INFO_RESULT> {
    final VideoDetailActivity activity;
    final String programId;

    ProgramInfoCallback(VideoDetailActivity activity, String programId) {
        this.activity = activity;
        this.programId = programId;
    }
    @Override
    public void onSuccess(Messages.PROG_INFO_RESULT result) {
        // A reply without a body and a body without data are both treated as failures, the same
        // way onError is, so the screen never stays on the loading state.
        if (result == null || result.data == null) {
            activity.loadingView.showErrorResource(R.string.loading_failure, new ProgramLoadRetryClickListener(this));
        } else {
            activity.loadingView.hide();
            activity.showProgramInfo(result.data);
        }
    }

    @Override
    public void onError(ErrorType type) {
        activity.loadingView.showErrorResource(R.string.loading_failure, new ProgramLoadErrorRetryClickListener(this));
    }
}

class EnglishProgramInfoCallback implements ResultCallback<Messages.PROG_INFO_RESULT> {
    final VideoEnglishActivity activity;
    final String programId;

    EnglishProgramInfoCallback(VideoEnglishActivity activity, String programId) {
        this.activity = activity;
        this.programId = programId;
    }

    @Override
    public void onSuccess(Messages.PROG_INFO_RESULT result) {
        if (result == null || result.data == null) {
            // Returning here keeps hide and bindProgramInfo from running on a failed reply.
            activity.loadingView.showErrorResource(R.string.loading_failure, new ResultReloadClickListener(this));
            return;
        }
        activity.loadingView.hide();
        activity.bindProgramInfo(result.data);
    }

    @Override
    public void onError(ErrorType errorType) {
        activity.loadingView.showErrorResource(R.string.loading_failure, new ErrorReloadClickListener(this));
    }
}
