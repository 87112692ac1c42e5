package com.oblezo.sip.dialog;

/** Callbacks of the REFER that the dialog sends; the outcome comes by NOTIFY. */
final class ReferCallbacks extends InDialogCallbacks {

    ReferCallbacks(Dialog2 dialog) {
        super(dialog);
    }
}
