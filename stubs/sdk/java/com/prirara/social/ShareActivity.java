// Stand-in for the missing parts of the prirara social module, which no registry serves: the
// window-less host of a WeChat run (declare it with a translucent theme). It starts the run
// AppConfig left for it, passes on resume / new intents / destroy, and shows the progress dialog.
// Started by WeChat with its answer (as <applicationId>.wxapi.WXEntryActivity, an empty subclass),
// it hands the answer to the run waiting in the first ShareActivity and closes.
package com.prirara.social;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.prirara.social.wechat.BaseSocialHandler;
import com.prirara.social.wechat.WeChatHandler;

public class ShareActivity extends Activity {
    /** The run of the ShareActivity now hosting one. */
    private static BaseSocialHandler current;

    private BaseSocialHandler handler;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.Pending pending = AppConfig.takePending();
        if (pending != null) {
            handler = new WeChatHandler(this);
            handler.setSharedState(pending.content, pending.scene);
            handler.setResultListener(pending.listener);
            current = handler;
            handler.perform();
        } else {
            if (current != null) {
                current.handleIntent(getIntent());
            }
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (handler != null) {
            handler.handleIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null) {
            handler.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (handler != null) {
            handler.onDestroy();
            if (current == handler) {
                current = null;
            }
            handler = null;
        }
        super.onDestroy();
    }

    public Dialog showProgress(CharSequence text, DialogInterface.OnCancelListener cancelListener) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, "", text, true, true, cancelListener);
        return progressDialog;
    }
}
