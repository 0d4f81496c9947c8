/*
 * Shows short toasts and keeps at most one non-cancellable ProgressDialog, held in a static field.
 */
package com.selrivio.seller.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts, and the one blocking progress dialog that BaseObserver shows while a request runs.
 */
public class ToastUtil {
    private static ProgressDialog progressDialog;

    public static void showToast(Context context, String msg) {
        // A null context or empty text is skipped silently instead of throwing.
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showProgress(Context context, String msg) {
        // Any dialog still showing is dismissed first, so back-to-back requests never stack two
        // dialogs and the field always holds the visible one.
        hideProgress(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgress(Context context) {
        // When no dialog is showing this does nothing, so repeated calls are harmless.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
