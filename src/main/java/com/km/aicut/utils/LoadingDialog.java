package com.km.aicut.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** A spinner dialog with a message, shown while a screen works in the background. */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public void showProgress(String message) {
        setMessage(message);
        show();
    }

    public void dismissProgress() {
        dismiss();
    }

    public void dismissDialog() {
        dismiss();
    }
}
