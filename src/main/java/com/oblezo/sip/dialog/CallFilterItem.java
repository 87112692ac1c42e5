package com.oblezo.sip.dialog;

/** Told of a PRACK that acknowledged one of the dialog's reliable provisional responses. */
public interface CallFilterItem {

    void onPrack();
}
