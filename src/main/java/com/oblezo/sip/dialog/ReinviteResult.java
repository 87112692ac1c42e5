package com.oblezo.sip.dialog;

/** Why a re-INVITE failed, for OpenDialogCallbacks.onReinviteFailed. */
public enum ReinviteResult {
    RECEIVE_NON_OK,
    CANCELED
}
