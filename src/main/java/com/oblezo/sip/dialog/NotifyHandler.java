package com.oblezo.sip.dialog;

/** Callbacks of the NOTIFYs that report on a REFER that the dialog received. */
final class NotifyHandler extends InDialogCallbacks {

    NotifyHandler(Dialog2 dialog) {
        super(dialog);
    }
}
