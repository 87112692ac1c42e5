package com.oblezo.sip.dialog;

/** Why a dialog changed its state; the close callback gets the reason of its end. */
public enum StateChangeReason {
    INIT,
    SEND_1XX,
    RECEIVE_1XX,
    SEND_ACK,
    RECEIVE_ACK,
    SEND_NON_OK,
    RECEIVE_NON_OK,
    SEND_REINV,
    RECEIVE_REINV,
    SEND_REINV_ACK,
    RECEIVE_REINV_ACK,
    SEND_REINV_RESPONSE,
    RECEIVE_REINV_NON_OK,
    RECEIVE_BYE,
    CALLED_CLOSE,
    CANCELED,
    ACK_TIMEOUT,
    REINV_ACK_TIMEOUT,
    RESPONSE_TIMEOUT,
    PROCEEDING_TIMEOUT,
    REINV_RESPONSE_TIMEOUT,
    REINV_PROCEEDING_TIMEOUT,
    TRANSPORT_ERROR
}
