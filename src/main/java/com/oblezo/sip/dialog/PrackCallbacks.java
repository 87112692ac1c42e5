package com.oblezo.sip.dialog;

/** Callbacks of the PRACK that the dialog sends for a reliable provisional response. */
final class PrackCallbacks extends InDialogCallbacks {

    PrackCallbacks(Dialog2 dialog) {
        super(dialog);
    }
}
