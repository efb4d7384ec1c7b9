/*
 * Receives the programs that PagingClickListener asked for and closes the waiting dialog on both
 * success and error. On the first successful page, the programs shown so far are copied into
 * allPrograms so that later cycling includes them. The new programs are then appended to
 * allPrograms and replace the shown list in place, and the row is rebound. An error or a null
 * result leaves the row unchanged.
 */
package com.beltadex.magicen.adr.ui.main.adapter;

import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.widgets.WaitingDialog;

class PagingResultCallback implements ResultCallback<Messages.PROG_LIST_RESULT> {
    final PagingClickListener listener;
    final WaitingDialog waitingDialog;

    PagingResultCallback(PagingClickListener listener, WaitingDialog waitingDialog) {
        this.listener = listener;
        this.waitingDialog = waitingDialog;
    }

    @Override
    public void onSuccess(Messages.PROG_LIST_RESULT result) {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.hide();
            waitingDialog.dismiss();
        }
        if (result != null && result.data != null) {
            // With four shown and four fetched, allPrograms holds 8 after the first page.
            if (listener.holder.allPrograms.isEmpty()) {
                listener.holder.allPrograms.addAll(listener.resultList);
            }
            listener.holder.allPrograms.addAll(result.data);
            listener.resultList.clear();
            listener.resultList.addAll(result.data);
            listener.holder.adapter.notifyItemChanged(listener.position);
        }
    }

    @Override
    public void onError(ErrorType error) {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.hide();
            waitingDialog.dismiss();
        }
    }
}
