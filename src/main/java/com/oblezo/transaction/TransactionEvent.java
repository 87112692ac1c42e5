package com.oblezo.transaction;

/** Events that move a client transaction. */
public enum TransactionEvent {
    INIT,
    SEND_REQUEST,
    RECEIVE_1xx,
    RECEIVE_OK,
    RECEIVE_407,
    RECEIVE_NON_OK,
    RESPONSE_TIMEOUT,
    PROCEEDING_TIMEOUT,
    TRANSPORT_ERROR
}
