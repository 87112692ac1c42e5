package com.oblezo.sip.dialog;

/** Told of each state change of a dialog. */
public interface DialogStateListener {

    void onStateChanged(Dialog2 dialog, DialogState oldState, DialogState newState, StateChangeReason reason);
}
