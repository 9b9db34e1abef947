/*
 * Builds an alert with the given title, message and cancel setting plus an OK button, and shows it
 * at once.
 */
package com.ixbeza.lullabyforbabysleep.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a plain message dialog with an OK button.
 */
public class DialogHelper {

    public void showAlert(Context context, String title, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        // A null listener makes OK only dismiss the dialog.
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }
}
