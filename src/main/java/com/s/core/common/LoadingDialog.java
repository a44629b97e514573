/*
 * Wraps one ProgressDialog that callers show with a message while a request runs and hide when it
 * ends.
 */
package com.s.core.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求进行中的加载框
 */
@SuppressWarnings("deprecation")
public final class LoadingDialog {

    private final ProgressDialog dialog;

    public LoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        // The back key and outside taps cannot close the dialog, so only hideLoading removes it.
        dialog.setCancelable(false);
    }

    public void showLoading(String msg) {
        dialog.setMessage(msg);
        dialog.show();
    }

    public void hideLoading() {
        // The isShowing check makes repeated hide calls harmless.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
