/*
 * Holds a dismiss listener and a button callback, then builds and shows a new AlertDialog each
 * time show is called. The dismiss listener is passed to the dialog inside show, so set it before
 * calling show. The button callback is read only when a button is clicked, so it can still be
 * changed after show.
 */
package com.selvevik.master.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import messenger.master.social.chat.apps.R;

/**
 * Shows the notification-listener guide with confirm and cancel buttons.
 */
public class DialogBuilder {

    private final Context context;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogButtonCallback buttonCallback;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setButtonCallback(DialogButtonCallback callback) {
        this.buttonCallback = callback;
    }

    public void show() {
        // One listener serves both buttons: the positive button goes to onConfirm, and any other
        // button goes to onCancel.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no callback set, a click only closes the dialog, which AlertDialog buttons
                // do on their own.
                if (buttonCallback == null) {
                    return;
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    buttonCallback.onConfirm((AlertDialog) dialog);
                } else {
                    buttonCallback.onCancel((AlertDialog) dialog);
                }
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.ms_notification_guide_title)
                .setMessage(R.string.ms_notification_guide_content)
                .setPositiveButton(R.string.ms_notification_guide_confirm, clickListener)
                .setNegativeButton(R.string.ms_notification_guide_cancel, clickListener)
                .create();
        // Dismiss fires after either button is pressed and also after the dialog is cancelled by
        // back.
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }
}
