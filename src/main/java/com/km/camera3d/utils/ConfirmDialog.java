/*
 * Builds and shows a new three-button alert on each call, sending the positive button to onSave
 * and the negative to onDiscard. The neutral button has no listener, so it only closes the alert.
 */
package com.km.camera3d.utils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.km.camera3d.R;

/**
 * Asks whether unsaved changes are saved or discarded before a screen is left. Cancel keeps the
 * screen as it is.
 */
public class ConfirmDialog {

    public interface ConfirmDialogListener {
        void onSave();

        void onDiscard();
    }

    public static void show(Activity activity, final ConfirmDialogListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.msg_save_changes)
                .setPositiveButton(R.string.label_save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the main thread, and the alert closes itself after any button,
                        // so the listener need not dismiss it.
                        listener.onSave();
                    }
                })
                .setNegativeButton(R.string.label_discard, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDiscard();
                    }
                })
                .setNeutralButton(android.R.string.cancel, null)
                .show();
    }
}
