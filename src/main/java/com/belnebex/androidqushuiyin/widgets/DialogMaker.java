/*
 * Keeps one static progress dialog shared by all callers: show reuses it for the same context and
 * replaces it for another, and dismiss drops it.
 */
package com.belnebex.androidqushuiyin.widgets;

import android.app.ProgressDialog;
import android.content.Context;

//全局共用一个加载框
public class DialogMaker {
    private static ProgressDialog progressDialog;

    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        // A dialog made for a different context object is closed and rebuilt for the new one.
        if (progressDialog != null && progressDialog.getContext() != context) {
            dismissProgressDialog();
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        return progressDialog;
    }

    public static void dismissProgressDialog() {
        if (progressDialog == null) {
            return;
        }
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = null;
    }
}
