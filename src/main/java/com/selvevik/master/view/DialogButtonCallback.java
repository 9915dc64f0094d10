/*
 * Reports which button of the guide dialog was pressed and passes the dialog itself, so the
 * handler can act on it.
 */
package com.selvevik.master.view;

import android.support.v7.app.AlertDialog;

/**
 * Button clicks of the dialog shown by DialogBuilder.
 */
public interface DialogButtonCallback {

    void onConfirm(AlertDialog dialog);

    void onCancel(AlertDialog dialog);
}
