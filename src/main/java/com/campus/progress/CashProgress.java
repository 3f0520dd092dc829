/*
 * Shows an indeterminate Android ProgressDialog with a message. showProgress dismisses and
 * replaces any dialog it made earlier, and chanelProgress dismisses the current one. Exceptions
 * from either call are printed rather than thrown.
 */
package com.campus.progress;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * @公用progressbar
 */

public class CashProgress {
    private ProgressDialog progressDialog;

    private Context context;

    public CashProgress(Context context) {
        this.context = context;
    }

    /**
     * 关闭progressbar
     */
    public void chanelProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示progressbar
     *
     * @param message
     */
    public void showProgress(String message) {
        try {
            // A dialog still showing is dismissed before its reference is dropped.
            if (progressDialog != null) {
                chanelProgress();
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            // Touches outside the dialog do not close it, so it stays until chanelProgress or the
            // next showProgress call.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
