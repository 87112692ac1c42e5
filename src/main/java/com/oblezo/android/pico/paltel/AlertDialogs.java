/*
 * Builds the modal alerts of the login screens with AlertDialog.Builder on the given activity and
 * shows them at once. The one-button form hands its listener straight to OK. The callback forms
 * send both buttons and a Back cancel into a PaltelCallback. showPaltelDialog and showDialog only
 * forward to the five-argument showAlert.
 */
package com.oblezo.android.pico.paltel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The login screens' alerts: a title, a message and buttons that answer a {@link PaltelCallback}.
 */
public final class AlertDialogs {

    private AlertDialogs() {
    }

    /**
     * An alert with one OK button, which calls the listener.
     */
    public static void show(Activity activity, DialogInterface.OnClickListener listener, String title, String message) {
        // Not cancelable, so Back does not close it and OK is the only way out.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).setCancelable(false).show();
    }

    public static void showAlert(Activity activity, PaltelCallback callback, String title, String message) {
        // The short form is always cancelable, so Back leads to onCancel.
        showAlert(activity, callback, title, message, true);
    }

    /**
     * OK confirms, Cancel cancels; a cancelable alert closed with Back cancels too. The callback
     * may be null.
     */
    public static void showAlert(Activity activity, final PaltelCallback callback, String title, String message,
            boolean cancelable) {
        // One listener serves both buttons and tells them apart by the which argument.
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null callback both buttons just close the alert and report nothing.
                if (callback == null) {
                    return;
                }
                // Only BUTTON_POSITIVE confirms; BUTTON_NEGATIVE and any other value cancel.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    callback.onConfirm();
                } else {
                    callback.onCancel();
                }
            }
        };
        // The cancel listener fires only when the dialog is cancelable. With cancelable false, the
        // two buttons are the only answers.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, answer).setNegativeButton(android.R.string.cancel, answer)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                }).setCancelable(cancelable).show();
    }

    public static void showPaltelDialog(Activity activity, PaltelCallback callback, String title, String message,
            boolean cancelable) {
        showAlert(activity, callback, title, message, cancelable);
    }

    /**
     * The message comes before the title in this signature, and the two are put back in order for
     * showAlert.
     */
    public static void showDialog(Activity activity, PaltelCallback callback, String message, String title,
            boolean cancelable) {
        showAlert(activity, callback, title, message, cancelable);
    }
}
